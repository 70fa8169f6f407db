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

class TournamentNotifications(
	private val useCase: TournamentRankingObserverUseCase,
	internal val eloActivity: EloActivity
) {
	private val coroutineScope = DisposableCoroutineScope()
	
	init {
		useCase()
			.onEach {
				// View creation and the notification controller are UI work, so each event is
				// handled on the main thread, whatever dispatcher the scope uses.
				withContext(Dispatchers.Main) {
					// Without a context or controller, the event is dropped rather than retried.
					val context = eloActivity.context ?: return@withContext
					val notificationController = eloActivity.notificationController ?: return@withContext
					
					// The key carries the tournament id, so notifications for one tournament share
					// a key.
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
