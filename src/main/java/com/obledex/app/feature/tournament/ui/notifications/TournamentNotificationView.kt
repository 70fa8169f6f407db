/*
 * Shows a lost tournament rank in a notification view: the base view holds the event as its model,
 * and Content draws it inside the shared default notification frame.
 */
package com.obledex.app.feature.tournament.ui.notifications

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.notifications.AbstractNotificationComposeView
import com.obledex.app.compose.ui.notifications.DefaultNotification
import com.obledex.app.feature.tournament.usecase.TournamentRankingObserverUseCase

internal class TournamentNotificationView(context: Context) : AbstractNotificationComposeView<TournamentRankingObserverUseCase.TournamentRankLost>(
	context
) {
	@Composable
	override fun BoxScope.Content(model: TournamentRankingObserverUseCase.TournamentRankLost) {
		DefaultNotification {
			// DefaultNotification's content lambda must supply a RowScope receiver, because
			// TournamentRankLost is declared as a RowScope extension.
			TournamentRankLost(model)
		}
	}
}
