/*
 * Shows a menu of further choices as a Compose view that sits inside the classic Android view
 * system, with each row passing a GameCardEvent to the onEvent callback. The host should set
 * isIntroduction, withChangePlayer and onEvent before the view composes. These are plain
 * properties, not Compose state, so changing them later does not by itself cause recomposition.
 * Each row is built by the private MoreEntry helper. The change-game row is always shown, and the
 * other rows depend on the two flags.
 */
package com.obledex.app.game.gamecard.view.results

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.ui.res.painterResource

class MoreView @JvmOverloads constructor(
    context: Context
) : AbstractComposeView(context) {

    /**
     * When true, this hides the one-last-round row and turns the last row into quit-match, which
     * sends CloseMatch instead of EndSeries.
     */
    var isIntroduction = false

    /**
     * Decides only whether the change-player row is shown; it is shown by default.
     */
    var withChangePlayer: Boolean = true

    /**
     * Defaults to a no-op, so taps made before the host assigns a handler are dropped.
     */
    var onEvent: (GameCardEvent) -> Unit = {}

    @Composable
    override fun Content() {
        EloTheme {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, top = 30.dp, end = 15.dp, bottom = 15.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Text(
                    text = stringResource(R.string.game_card_results_more_headline),
                    modifier = Modifier.padding(bottom = 6.dp),
                    color = EloTheme.colors.neutralDarkColor,
                    style = EloTheme.typography.body2,

                )

                // For example, isIntroduction false with withChangePlayer true gives four rows,
                // while an introduction without change-player gives only two.
                if (!isIntroduction)  {
                    MoreEntry(
                        R.drawable.icon_play,
                        R.string.game_card_results_more_one_last_round,
                        {
                            onEvent(GameCardEvent.ContinueMatch(oneLastRound = true))
                        },
                        modifier = Modifier.padding(top = 24.dp),
                    )
                }

                if (withChangePlayer) {
                    MoreEntry(
                        R.drawable.icon_person,
                        R.string.game_card_results_more_change_player,
                        {
                            onEvent(GameCardEvent.ChangePlayer)
                        },
                        modifier = Modifier.padding(top = 24.dp),
                    )
                }

                MoreEntry(
                    R.drawable.icon_dice,
                    R.string.game_card_results_more_change_game,
                    {
                        onEvent(GameCardEvent.ChangeGame)
                    },
                    modifier = Modifier.padding(top = 24.dp),
                )

                // Label and event are chosen from the same flag, so the text shown matches the
                // event sent: end series during a match, quit match during the introduction.
                MoreEntry(
                    R.drawable.icon_close,
                    if (isIntroduction)
                        R.string.game_card_results_more_quit_match
                    else
                        R.string.game_card_results_more_end_series,
                    {
                        // The flag is read when the row is tapped, not when it was composed.
                        onEvent(if (isIntroduction) GameCardEvent.CloseMatch else GameCardEvent.EndSeries)
                    },
                    modifier = Modifier.padding(top = 24.dp),
                )
            }
        }
    }
}

/**
 * Because clickable is chained after the caller's modifier, padding passed in, such as the 24dp
 * top gap, lies outside the tappable area.
 */
@Composable
private fun MoreEntry(
    @DrawableRes icon: Int,
    @StringRes label: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) = Row(
    modifier = modifier.clickable(onClick = onClick),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
) {
    // A null contentDescription marks the icon as decorative, leaving the label text to carry the
    // meaning for accessibility.
    Icon(
        painter = painterResource(id = icon),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = EloTheme.colors.contentColor
    )
    Text(
        text = stringResource(id = label),
        modifier = Modifier.padding(start = 30.dp),
        color = EloTheme.colors.contentColor,
        style = EloTheme.typography.body2
    )
}
