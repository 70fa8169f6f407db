package com.obledex.app.feature.tournament.ui.notifications

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.tournament.R
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy
import com.obledex.app.feature.tournament.usecase.TournamentRankingObserverUseCase

/**
 * The RowScope receiver places the trophy box and the text column side by side in the caller's
 * Row.
 */
@Composable
private fun RowScope.TournamentRankLost(
    lost: TournamentRankingObserverUseCase.TournamentRankLost,
) {
    val rank = lost.rank
    // Ranks of zero or below count as off the podium.
    val isPodium = rank in 1..3
    // Outside the podium, entering the top ten percent shows the trophy for rank 4
    val displayRank = when {
        isPodium -> lost.rank
        lost.enteredTopTen -> 4
        else -> lost.rank
    }
    Box(
        modifier = Modifier.size(63.dp),
        contentAlignment = Alignment.TopStart
    ) {
        TournamentTrophy(
            tournamentId = lost.tournamentId,
            rank = displayRank,
            gamePackage = lost.gamePackage,
            modifier = Modifier.fillMaxSize()
        )
        // Box stacks children in call order, so the broken overlay must come after the trophy to
        // be drawn over it.
        Image(
            painterResource(R.drawable.broken),
            null,
            modifier = Modifier.fillMaxSize(),
            colorFilter = ColorFilter.tint(EloTheme.colors.baseColor)
        )
    }
    Column(
        modifier = Modifier.padding(start = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            when {
                // This matches exactly when isPodium holds, because displayRank only leaves
                // lost.rank to become 4. For example, rank 12 with enteredTopTen shows the rank-4
                // trophy and the top-ten headline with no number, while rank 12 without it shows
                // 12 in the headline.
                displayRank in 1..3 -> stringResource(
                    R.string.tournament_rank_lost_notification_headline,
                    lost.rank
                )
                lost.enteredTopTen -> stringResource(
                    R.string.tournament_rank_lost_notification_headline_top_ten_percent
                )
                else -> stringResource(
                    R.string.tournament_rank_lost_notification_headline,
                    lost.rank
                )
            },
            style = EloTheme.typography.subtitle1
        )
        Text(
            stringResource(R.string.tournament_rank_lost_notification_subline, lost.gamePackage.name),
            style = EloTheme.typography.caption
        )
    }
}
