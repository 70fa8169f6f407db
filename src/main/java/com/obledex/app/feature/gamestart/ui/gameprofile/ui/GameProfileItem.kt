/*
 * Builds expandable list rows for game profiles and the button area shown under an expanded row.
 * GameProfileItem wraps ExpandableRowItem and forwards the expanded flag to the caller's row
 * content. When expanded, it stacks an optional action column below that content.
 * DefaultGameProfileItem adds a fixed layout on top: an icon whose size follows the expanded
 * state, a weighted text column, and an optional tinted info slot. SelectPlayerItemAction turns a
 * MatchStartable into a button's label, colors and enabled state, plus an optional caption.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.lists.ExpandableRowItem
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.gamestart.R

/**
 * The caller owns the selection state. The expanded value comes from ExpandableRowItem's content
 * lambda, so content must draw correctly both when it gets true and when it gets false.
 */
@Composable
fun GameProfileItem(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onSelectedChange: (Boolean) -> Unit = {},
    action: @Composable (ColumnScope.() -> Unit)? = null,
    content: @Composable RowScope.(expanded: Boolean) -> Unit
) {
    ExpandableRowItem(
        modifier = modifier,
        selected = selected,
        onSelectedChange = onSelectedChange
    ) { expanded ->
        if (expanded) {
            // When expanded, content goes in a full-width Row with 12dp bottom padding so the
            // action sits beneath it. When collapsed, content(false) draws straight into the
            // RowScope that ExpandableRowItem provides.
            Column(Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    content(true)
                }
                // The action runs with this Column as its receiver. When it is null, only the 6dp
                // spacer follows the row.
                action?.invoke(this)
                Spacer(modifier = Modifier.height(6.dp))
            }
        } else {
            content(false)
        }
    }
}

@Composable
fun DefaultGameProfileItem(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onSelectedChange: (Boolean) -> Unit = {},
    action: @Composable ColumnScope.() -> Unit,
    icon: @Composable RowScope.(expanded: Boolean, size: Dp) -> Unit,
    info: @Composable ((tint: Color) -> Unit)?,
    content: @Composable ColumnScope.(expanded: Boolean) -> Unit,
) {
    GameProfileItem(
        modifier = modifier,
        selected = selected,
        onSelectedChange = onSelectedChange,
        action = action
    ) { expanded ->
        val iconSize = GameProfileDefaults.iconSize(expanded)
        // The same iconSize also sets the height of the Box below, so the text column is centered
        // against the icon in both states.
        icon(expanded, iconSize)
        Box(
            modifier = Modifier
                .weight(1f)
                .height(iconSize)
                .padding(start = 15.dp)
        ) {
            Column(modifier = Modifier.align(Alignment.CenterStart)) {
                content(expanded)
            }
            if (info != null) {
                Box(modifier = Modifier.align(Alignment.TopEnd)) {
                    // The info slot is tinted primaryDarkColor when expanded and neutralDarkColor
                    // when collapsed.
                    info(if (expanded) EloTheme.colors.primaryDarkColor else EloTheme.colors.neutralDarkColor)
                }
            }
        }
    }
}

@Composable
fun SelectPlayerItemAction(
    gamePackage: GamePackage,
    startable: MatchStartable,
    buttonLabel: String,
    playerName: String? = null,
    sublineIfEloPlusIsNeeded: String? = null,
    spinning: Boolean = false,
    onAction: (isEloPlusNeeded: Boolean) -> Unit = {}
) {
    // Only IsPremiumNeeded sets this flag. It replaces the button label and is passed to onAction
    // so the caller can tell a premium prompt from a normal press.
    val isEloPlusNeeded = startable is MatchStartable.IsPremiumNeeded
    // IsPremiumNeeded gets premium colors, ActiveMatchOffer gets tertiary colors, and every other
    // state gets the gradient style.
    val colors = when (startable) {
        is MatchStartable.IsPremiumNeeded -> EloButtonDefaults.premiumButtonColors()
        is MatchStartable.ActiveMatchOffer -> EloButtonDefaults.tertiaryButtonColors()
        else -> EloButtonDefaults.gradientButtonColors()
    }

    // The button is enabled only for IsPremiumNeeded, True and ActiveMatchOffer. Every other state
    // shows a disabled button, and its reason appears in the caption below.
    EloButton(
        text = if (isEloPlusNeeded) {
            stringResource(R.string.select_player_try_elo_plus_free)
        } else buttonLabel,
        onClick = { onAction(isEloPlusNeeded) },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
        enabled = isEloPlusNeeded || startable is MatchStartable.True || startable is MatchStartable.ActiveMatchOffer,
        spinning = spinning,
        buttonColors = colors,
    )
    // The first matching branch wins. True and ActiveMatchOffer produce no caption. The else
    // branch covers every state not matched above, including HasOpponent or OnVacation when
    // playerName is null, and IsPremiumNeeded when no subline is given.
    val action: String? = when {
        startable is MatchStartable.True -> null
        isEloPlusNeeded && sublineIfEloPlusIsNeeded != null -> sublineIfEloPlusIsNeeded
        startable is MatchStartable.InvalidOpponent -> stringResource(R.string.select_player_action_invalid_opponent)
        startable is MatchStartable.HasOpponent && playerName != null -> stringResource(
            R.string.select_player_action_already_playing_with,
            gamePackage.name,
            playerName
        )
        startable is MatchStartable.OnVacation && playerName != null -> stringResource(
            R.string.select_player_action_on_vacation,
            playerName
        )
        startable is MatchStartable.ActiveMatchOffer -> null
        else -> stringResource(R.string.select_player_action_game_is_preview, gamePackage.name)
    }
    // A null caption means nothing is drawn under the button.
    if (action != null) {
        Text(
            text = action,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 30.dp,
                    top = 4.dp,
                    end = 30.dp
                ),
            color = EloTheme.colors.neutralDarkColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.caption
        )
    }
}
