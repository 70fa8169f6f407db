/*
 * Declares a contract that streams tournament notifications for one acting user as a Flow.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.feature.tournament.domain.models.TournamentNotification
import kotlinx.coroutines.flow.Flow

interface TournamentNotificationsUseCase {

    operator fun invoke(actorUserId: String): Flow<TournamentNotification>
}
