/*
 * Builds the random-opponent row by filling the slots of DefaultGameProfileItem: an empty icon, an
 * empty selected indicator, an action from SelectPlayerItemAction, and a headline with a caption.
 * The caption depends on the expanded flag that DefaultGameProfileItem passes into its content
 * lambda. When expanded, it shows a longer info text. When collapsed, it shows the online count in
 * bold followed by a short info line. The selected state and onSelectedChange are passed straight
 * through to the item, and spinning and onPlayWith go to the action.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.rememberOnlineCount
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.gamestart.R

@Composable
fun RandomOpponent(
    gamePackage: GamePackage,
    startable: MatchStartable?,
    selected: Boolean,
    onSelectedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    spinning: Boolean = false,
    selectedColor: Color = EloTheme.colors.primaryLightColor,
    onPlayWith: (Boolean) -> Unit = {}
) {
    // The count is remembered here, outside the item's slots, and is read through value only when
    // the collapsed caption is built.
    val onlineCount = rememberOnlineCount()
    // The SelectPlayerItemAction arguments are positional, including the literal null, so they
    // must stay in the order of its parameter list.
    DefaultGameProfileItem(
        icon = { _, _ -> },
        action = {
            SelectPlayerItemAction(
                gamePackage,
                startable,
                stringResource(R.string.select_player_offer_match),
                null,
                stringResource(R.string.random_opponent_elo_plus_is_needed_subline),
                spinning,
                onPlayWith
            )
        },
        selectedIndicator = { },
        content = { expanded ->
            Text(
                text = stringResource(R.string.random_opponent_headline),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.subtitle1
            )
            Text(
                text = buildAnnotatedString {
                    // For example, with the row collapsed and a count of 12, the caption is a bold
                    // 12 in the online colour, formatted by integer_label, then a space and the
                    // info text in neutral dark.
                    if (expanded) {
                        append(stringResource(R.string.random_opponent_info_expanded))
                    } else {
                        withStyle(
                            EloTheme.typography.caption.toSpanStyle(
                                EloTheme.colors.onlineColor,
                                FontWeight.Bold
                            )
                        ) {
                            append(stringResource(R.string.integer_label, onlineCount.value))
                        }
                        withStyle(
                            EloTheme.typography.caption.toSpanStyle(
                                EloTheme.colors.neutralDarkColor
                            )
                        ) {
                            // The separating space sits inside the neutral span, so the bold
                            // online style ends right after the number.
                            append(" ")
                            append(stringResource(R.string.random_opponent_info))
                        }
                    }
                },
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.caption
            )
        },
        modifier = modifier,
        selected = selected,
        onSelectedChange = onSelectedChange
    )
}
