/*
 * Shows the jewel count on the tournaments screen. Tapping it opens the tournament shop, and a
 * notification dot sits over it while the daily jewels reward is still uncollected. The caller
 * builds the class with the count, screen state and navigator, then calls it like a composable
 * inside an animated visibility scope.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.NotificationBadge
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.feature.tournament.ui.common.ActorGems
import com.obledex.app.feature.tournament.ui.tournaments.viewmodel.TournamentsViewModel

internal class JewelsBadgeContent(
    val jewelsValue: Int?,
    val state: TournamentsViewModel.State,
    val navigator: EloNavigation
) {

    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Box(
            modifier = Modifier
        ) {
            // A null jewel count is displayed as 0.
            ActorGems(
                jewelsValue = jewelsValue ?: 0,
                modifier = Modifier
                    .clickable(onClick = NavigateToTournamentShop(navigator))
            )
            // Badge shown until the daily jewels reward has been collected
            if ((state as TournamentsViewModel.State.Loaded).dailyJewelsRewardCollected.not()) {
                // Reaching this line needs state to be Loaded, since any other state makes the
                // cast above throw. The badge is pinned 18 dp in the Box's top-end corner, over
                // the gems.
                NotificationBadge(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(18.dp)
                )
            }
        }
    }
}
