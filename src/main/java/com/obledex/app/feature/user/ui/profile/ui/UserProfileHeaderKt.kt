/*
 * Lays out a user's profile header by stacking a full-width banner and a padded content column in
 * one box, so the column is drawn over the banner. Whether the user has a profile header asset
 * decides the banner's shape, where the action button sits, and how tall a spacer pushes the
 * avatar, statistics, name and relationship controls down. User actions from the button, avatar
 * and relationship controls reach the caller through the shared onEvent callback.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.user.UserBanner
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileState

@Composable
fun UserProfileHeader(
    state: UserProfileState.Loaded,
    onEvent: (UserProfileEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier) {
        Box {
            // Without an asset the banner is a 6:1 strip, so at 360dp width it is 60dp tall; with
            // an asset it uses 2.048:1, about 176dp tall.
            UserBanner(
                user = state.user,
                modifier =
                    if (state.user.profileHeaderAsset == null)
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(6f)
                    else
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(2.048f),
            )
            // The tall banner puts the button in the top corner, while the short strip centers it
            // vertically on the right edge.
            if (state.user.profileHeaderAsset != null) {
                UserActionButton(
                    state,
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 12.dp, end = 6.dp),
                    onEvent,
                )
            } else {
                UserActionButton(
                    state,
                    Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 6.dp),
                    onEvent,
                )
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 30.dp, end = 30.dp, bottom = 15.dp),
        ) {
            // Reserves the banner's height so the content below starts under it
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(if (state.user.profileHeaderAsset != null) 2.048f else 9f),
            )

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                UserProfileAvatar(
                    state,
                    onEvent,
                )
                // A missing scoring statistic is shown as a total of 0.
                UserProfileStatistics(
                    state.latestTournamentAchievements.tournamentAchievementCount,
                    state.latestTournamentAchievements.totalPuzzleCount,
                    state.scoringStatistic?.total ?: 0,
                )
            }
            UserProfileName(
                state,
                Modifier.padding(top = 24.dp),
            )
            UserProfileRelationship(
                state,
                onEvent,
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 20.dp),
            )
        }
    }
}

/**
 * 180 days × 86,400,000 ms per day = 15,552,000,000 ms.
 */
private const val SIX_MONTHS_MSECS = 15552000000L
