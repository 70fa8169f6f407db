/*
 * Draws the card for a finished tournament: the game package panel shows the winner's avatar with
 * a tilted trophy on its corner. A badge sits on top of the panel's top-right corner when
 * actorJoined is set.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.tournament.R
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy

@Composable
fun FinishedTournament(
    tournament: Tournament,
    gamePackage: GamePackage,
    winner: User?,
    modifier: Modifier = Modifier,
    subline: String? = null,
    actorJoined: Boolean = false,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        TournamentPackage(
            gamePackage = gamePackage,
            modifier = Modifier.fillMaxWidth(),
            footer = subline ?: stringResource(
                R.string.tournaments_n_participants,
                tournament.participantCount
            )
        ) {
            UserAvatar(winner, modifier = Modifier.size(38.dp)) {
                // The trophy is pinned to the avatar's top-left, shifted 10dp left and 5dp up so
                // it overhangs the 38dp avatar, then tilted 15 degrees counter-clockwise.
                TournamentTrophy(
                    tournament.tournamentId,
                    1,
                    gamePackage,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .offset((-10).dp, (-5).dp)
                        .size(28.dp)
                        .rotate(-15f)
                )
            }
        }
        // Because the badge comes after the package in the Box, it is drawn on top. Its offset
        // lets it overhang the top-right corner.
        if (actorJoined) {
            ActorJoinedBadge(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(4.dp, (-5).dp),
            )
        }
    }
}
