/*
 * Turns lost-rank events from the ranking use case into popup notifications on the current
 * activity, and defines the composable those popups draw. Collection of the use case's flow starts
 * in init as soon as the object is built, and runs in this class's own coroutine scope. For each
 * event, the code switches to the main thread and builds a TournamentNotificationView whose model
 * is that event. It then hands the view to the activity's notification controller. The private
 * composable at the end of the file is what that view's Content renders: a trophy with a broken
 * overlay, a headline and a subline naming the game package.
 */
package com.obledex.app.feature.tournament.ui.notifications

import android.content.Context
import android.view.View
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.components.notification.NotificationFilterResult
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.feature.tournament.usecase.TournamentRankingObserverUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.seconds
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

class TournamentNotifications(
	private val useCase: TournamentRankingObserverUseCase,
	internal val eloActivity: EloActivity
) {
	private val coroutineScope = DisposableCoroutineScope()
	
	init {
		useCase()
			.onEach {
				// View creation and the controller call run on the main thread, as Android views
				// require. An event that arrives while the context or the controller is null is
				// dropped, not queued.
				withContext(Dispatchers.Main) {
					val context = eloActivity.context ?: return@withContext
					val notificationController = eloActivity.notificationController ?: return@withContext
					
					// The key includes the tournament id, so all events for one tournament share a
					// key. The callback clears the notification while the tournament schedule has
					// not started and shows it otherwise.
					notificationController.showNotification(
						key = "TournamentRanking{${it.tournamentId}}",
						view = createNotificationView(context, it),
						automaticHideAfter = 10.seconds,
						checkFinishedCallback = { _, _ ->
							if (!it.tournament.isScheduleStarted()) {
								NotificationFilterResult.Clear
							} else {
								NotificationFilterResult.Show
							}
						}
					) {
					}
				}
			}
			.launchIn(coroutineScope)
	}
	
	private fun createNotificationView(context: Context, notification: TournamentRankingObserverUseCase.TournamentRankLost): View = TournamentNotificationView(context).apply {
		model = notification
	}
}

@Composable
private fun RowScope.TournamentRankLost(
    lost: TournamentRankingObserverUseCase.TournamentRankLost,
) {
    val rank = lost.rank
    // Example: rank 7 with enteredTopTen gives displayRank 4 and the top-ten headline, while rank
    // 12 without it keeps 12 and the numbered headline.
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
        // This image is drawn after the trophy, so the tinted broken overlay sits on top of it in
        // the same 63 dp box.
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
                // This test matches isPodium, so the top-ten branch is reached only for ranks
                // outside 1 to 3.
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
