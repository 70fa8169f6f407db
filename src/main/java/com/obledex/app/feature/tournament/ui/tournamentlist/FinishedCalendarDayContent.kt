/*
 * Renders the body of one finished-tournament row: a weighted column with the game package name
 * and participant count, then the player's rank, then a trophy or a fixed spacer. It is invoked as
 * a RowScope extension, so it must be called inside a Row for the weight to apply.
 */
package com.obledex.app.feature.tournament.ui.tournamentlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.tournament.domain.models.FinishedTournament
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy

private class FinishedCalendarDayContent(
    private val tournament: FinishedTournament
) {
    /**
     * The rank prefers the rank of a Regular achievement and falls back to actorRank, so a Regular
     * achievement with rank 3 shows "#3", while any other achievement shows actorRank; when both
     * are null, no rank text is drawn.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Weight 1f gives this column all the width the rank and trophy leave, so the one-line
        // name is what gets ellipsized.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = tournament.gamePackage.name,
                style = EloTheme.typography.button,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Text(
                text = stringResource(
                    com.obledex.app.feature.events.R.string.tournaments_n_participants,
                    tournament.tournament.participantCount
                ),
                style = EloTheme.typography.caption
            )
        }

        ((tournament.achievement as? TournamentAchievement.Regular)?.rank
            ?: tournament.actorRank)?.let { rank ->
                Text(
                    text = "#" + stringResource(
                        com.obledex.app.ui.foundation.R.string.integer_label,
                        rank
                    ),
                    style = EloTheme.typography.subtitle1
                )
            }

        // A 50 dp trophy shows only when there is an achievement and it has a trophy; otherwise a
        // 15 dp spacer keeps the rank off the row's end edge.
        tournament.achievement
            ?.trophy
            ?.let { trophy ->
                TournamentTrophy(
                    tournamentId = tournament.achievement!!.tournamentId,
                    trophy = trophy,
                    gamePackage = tournament.gamePackage,
                    modifier = Modifier
                        .padding(start = 4.dp, end = 2.dp)
                        .size(50.dp),
                )
            }
            ?: Spacer(modifier = Modifier.width(15.dp))

    }
}
