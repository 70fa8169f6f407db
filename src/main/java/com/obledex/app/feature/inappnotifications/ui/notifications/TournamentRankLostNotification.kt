/*
 * Renders an in-app notice that the player lost a tournament rank by filling the icon and content
 * slots of DefaultNotification. The icon picks a trophy from the rank and lays a tinted broken
 * image over it. The text shows a headline chosen from the rank and enteredTopTen, plus a subline
 * naming the game package.
 */
package com.obledex.app.feature.inappnotifications.ui.notifications

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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
import com.obledex.app.feature.events.R
import com.obledex.app.feature.inappnotifications.domain.models.TournamentRankLost
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy

@Composable
fun TournamentRankLostNotification(
    notification: TournamentRankLost,
    modifier: Modifier = Modifier
) {
    DefaultNotification(
        modifier,
        icon = {
            val trophy = when (notification.rank) {
                1 -> Trophy.FirstPlace
                2 -> Trophy.SecondPlace
                3 -> Trophy.ThirdPlace
                else -> Trophy.EnteredTopTen
            }
            Box(Modifier.size(58.dp)) {
                TournamentTrophy(
                    tournament = notification.tournament,
                    trophy = trophy,
                    gamePackage = notification.gamePackage,
                    modifier = Modifier.fillMaxSize(),
                )
                // This is drawn after the trophy in the same Box, so it sits on top of it at the
                // full 58dp size. The tint recolors the overlay with the theme's base color.
                Image(
                    painter = painterResource(R.drawable.broken), contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    colorFilter = ColorFilter.tint(EloTheme.colors.baseColor)
                )
            }
        },
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Rank 2 gives the rank-numbered headline. Rank 7 with enteredTopTen true gives
                // the top-ten-percent text. Rank 7 with enteredTopTen false drops to the last
                // branch, which uses the same rank-numbered string as ranks 1 to 3.
                val headline = if (notification.rank in 1..3) {
                    stringResource(
                        id = R.string.tournament_rank_lost_notification_headline,
                        notification.rank
                    )
                } else if (notification.enteredTopTen) {
                    stringResource(R.string.tournament_rank_lost_notification_headline_top_ten_percent)
                } else {
                    stringResource(
                        id = R.string.tournament_rank_lost_notification_headline,
                        notification.rank
                    )
                }

                Text(headline, style = EloTheme.typography.subtitle1)
                // The subline formats the game package's name into its string and does not depend
                // on the rank.
                Text(
                    stringResource(
                        R.string.tournament_rank_lost_notification_subline,
                        notification.gamePackage.name
                    ),
                    style = EloTheme.typography.caption
                )
            }
        }
    )
}
