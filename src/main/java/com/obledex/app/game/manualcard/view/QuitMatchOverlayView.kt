/*
 * Builds a Compose quit-match menu: a headline followed by clickable rows, each reporting its
 * QuitMatchOverlayAction through the optional onClick callback. The broken-match and
 * player-not-responding rows depend on the actor's experience level and the opponent's type. The
 * reload and surrender rows are always shown. Item builds each row and wraps the action in a
 * remembered click lambda.
 */
package com.obledex.app.game.manualcard.view

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuDefaults
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.game.R
import com.obledex.app.game.manualcard.ui.QuitMatchOverlayAction
import com.obledex.app.ui.assets.R as AssetsR

@Composable
fun QuitMatchOverlay(
    actorUser: User?,
    opponent: PlayerInput?,
    onClick: ((QuitMatchOverlayAction) -> Unit)? = null,
) {
    // Icon and Text below take their default color from LocalContentColor, so every row inherits
    // the theme's content color.
    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.padding(
                    paddingValues = DropdownMenuDefaults.itemContentPadding
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(R.string.manual_card_quit_match_headline),
                    style = EloTheme.typography.subtitle1,
                )
            }
            // With a null actorUser the safe call yields null, which never equals Default, so the
            // broken-match row is hidden.
            if (actorUser?.experienceLevel == UserExperienceLevel.Default) {
                Item(
                    icon = AssetsR.drawable.icon_feedback,
                    label = R.string.manual_card_quit_match_broken,
                    action = QuitMatchOverlayAction.Quit(RemoteMatchApi.QuitReason.BrokenMatch),
                    onClick = onClick
                )
            }
            // A null opponent gives null, which differs from AI, so this row is shown when the
            // opponent is unknown and hidden only for AI opponents.
            if (opponent?.type != PlayerType.AI) {
                Item(
                    icon = AssetsR.drawable.icon_person,
                    label = R.string.manual_card_quit_match_player_not_responding,
                    action = QuitMatchOverlayAction.Quit(RemoteMatchApi.QuitReason.ChangePlayer),
                    onClick = onClick
                )
            }
            Item(
                icon = AssetsR.drawable.icon_reload,
                label = R.string.manual_card_quit_match_reload,
                action = QuitMatchOverlayAction.Reload,
                onClick = onClick
            )
            Item(
                icon = AssetsR.drawable.icon_close,
                label = R.string.manual_card_quit_match_surrender,
                action = QuitMatchOverlayAction.Quit(RemoteMatchApi.QuitReason.Surrender),
                onClick = onClick
            )
        }
    }
}

/**
 * Renders one menu row with an icon and a label, and reports its fixed action to onClick when
 * tapped.
 */
@Composable
private fun Item(
    @DrawableRes icon: Int,
    @StringRes label: Int,
    action: QuitMatchOverlayAction,
    onClick: ((QuitMatchOverlayAction) -> Unit)? = null,
) {
    // Keyed on onClick and action, so the same lambda instance is kept across recompositions until
    // one of them changes.
    val onItemClick = remember(onClick, action) {
        {
            // When onClick is null, the tap does nothing.
            onClick?.invoke(action)
            // The safe call evaluates to Unit?, so this explicit Unit keeps the lambda's type as
            // () -> Unit.
            Unit
        }
    }
    DropdownMenuItem(
        onClick = onItemClick,
    ) {
        // A null contentDescription leaves the icon unlabeled for accessibility services; the
        // label text beside it names the row.
        Icon(
            painter = painterResource(icon),
            contentDescription = null
        )
        Text(
            modifier = Modifier.padding(start = 20.dp),
            text = stringResource(label)
        )
    }
}
