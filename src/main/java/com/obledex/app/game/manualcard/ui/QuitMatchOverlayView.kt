/*
 * Builds a quit-match menu as a headline followed by tappable rows, each bound to a
 * QuitMatchOverlayAction that is passed to the optional onClick callback when tapped. Which rows
 * appear depends on the user's experience level and the player input type, while the reload and
 * surrender rows are always shown. Item draws one icon-and-label dropdown row and forwards its
 * fixed action.
 */
package com.obledex.app.game.manualcard.ui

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
import com.obledex.app.ui.assets.R as AssetsR

/**
 * Row order is broken match, change player, reload, surrender, with the first two conditional.
 */
@Composable
fun QuitMatchOverlay(
    user: User?,
    input: PlayerInput?,
    onClick: ((QuitMatchOverlayAction) -> Unit)? = null
) {
    // Icon and Text inside read LocalContentColor by default, so providing the theme color here
    // tints every row and the headline alike.
    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(DropdownMenuDefaults.itemContentPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = R.string.manual_card_quit_match_headline),
                    style = EloTheme.typography.subtitle1
                )
            }

            // A null user makes the left side null, which never equals Default, so the
            // broken-match row is hidden when no user is given.
            if (user?.experienceLevel == UserExperienceLevel.Default) {
                Item(
                    icon = AssetsR.drawable.icon_feedback,
                    label = R.string.manual_card_quit_match_broken,
                    action = QuitMatchOverlayAction.Quit(quitReason = RemoteMatchApi.QuitReason.BrokenMatch),
                    onClick = onClick
                )
            }

            // A null input yields a null type, which is not AI, so the change-player row is shown
            // when input is null and hidden only for an AI player.
            if (input?.type != PlayerType.AI) {
                Item(
                    icon = AssetsR.drawable.icon_person,
                    label = R.string.manual_card_quit_match_player_not_responding,
                    action = QuitMatchOverlayAction.Quit(quitReason = RemoteMatchApi.QuitReason.ChangePlayer),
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
                action = QuitMatchOverlayAction.Quit(quitReason = RemoteMatchApi.QuitReason.Surrender),
                onClick = onClick
            )
        }
    }
}

/**
 * Draws one dropdown row that always reports the same action it was built with.
 */
@Composable
private fun Item(
    @DrawableRes icon: Int,
    @StringRes label: Int,
    action: QuitMatchOverlayAction,
    onClick: ((QuitMatchOverlayAction) -> Unit)? = null
) {
    // With a null onClick the safe call skips the invoke, so the row still renders but tapping it
    // does nothing.
    DropdownMenuItem(onClick = { onClick?.invoke(action) }) {
        // A null contentDescription leaves the icon without its own accessibility label, so the
        // text that follows is what describes the row.
        Icon(
            painter = painterResource(id = icon),
            contentDescription = null
        )
        // The 20dp start padding sets the gap between the icon and the label.
        Text(
            text = stringResource(id = label),
            modifier = Modifier.padding(start = 20.dp)
        )
    }
}
