/*
 * Shows a full-width, centered column that explains the daily puzzle: a headline, an illustration,
 * a description and a text button. The button's click handler is remembered and rebuilt only when
 * actor, context or flag changes. When clicked, it builds a view intent for the tournament help
 * URL from the user's default language and the "puzzle" topic, then sets the caller-owned flag to
 * false.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.application.asActionViewIntent
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.TournamentModule

@Composable
internal fun DailyPuzzleInfo(
    actor: User,
    flag: MutableState<Boolean>
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors

    // Read during composition because the click lambda below runs outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            text = stringResource(R.string.tournament_daily_puzzle_info_headline),
            color = colors.contentColor,
            style = typography.subtitle1
        )

        // Because aspectRatio comes after fillMaxWidth, the height is half the width: a 360dp-wide
        // column gives a 180dp-tall image below its 30dp top padding.
        EloImage(
            data = EloEmptyStateUris.games,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 30.dp)
                .aspectRatio(2f)
        )

        Text(
            text = stringResource(R.string.tournament_daily_puzzle_info_description),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 30.dp, top = 40.dp, end = 30.dp),
            color = colors.neutralDarkColor,
            style = typography.body2
        )

        // Opens the puzzle help page in the user's language and closes the info dialog
        val onButtonClicked = remember(actor, context, flag) {
            {
                // Starts the activity before clearing the flag, so if startActivity throws (for
                // example, when no app can handle the intent), the flag stays true.
                context.startActivity(
                    TournamentModule.tournamentHelpUrl(
                        actor.defaultLanguage,
                        "puzzle"
                    ).asActionViewIntent()
                )
                // Writing to the shared MutableState recomposes whatever reads flag. This is the
                // only place this function changes it.
                flag.value = false
            }
        }

        EloTextButton(
            onClick = onButtonClicked,
            text = stringResource(R.string.tournament_daily_puzzle_info_button),
            color = colors.secondaryColor,
            modifier = Modifier
                .padding(top = 20.dp, bottom = 20.dp)
        )
    }
}
