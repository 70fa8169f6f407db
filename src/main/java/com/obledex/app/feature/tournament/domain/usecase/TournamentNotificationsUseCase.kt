/*
 * Supplies a stream of tournament notifications for the given acting user.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.feature.tournament.domain.models.TournamentNotification
import kotlinx.coroutines.flow.Flow

interface TournamentNotificationsUseCase {
    operator fun invoke(actorUserId: String): Flow<TournamentNotification>
}
