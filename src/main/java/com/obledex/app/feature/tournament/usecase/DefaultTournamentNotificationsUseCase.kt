/*
 * Maps the stream of tournaments whose schedule has started into notifications for one user,
 * running that observation through repeatWhenResumed with the application lifecycle and sending
 * each mapped value into the returned flow.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.repeatWhenResumed
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentNotification
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map

class DefaultTournamentNotificationsUseCase(
    private val observeTournaments: ObserveTournamentsUseCase,
    private val applicationLifecycle: ApplicationLifecycle,
) : TournamentNotificationsUseCase {

    override fun invoke(actorUserId: String): Flow<TournamentNotification> {
        // channelFlow is used so values can be sent from inside the block that repeatWhenResumed
        // runs with this producer scope.
        return channelFlow {
            repeatWhenResumed(this, applicationLifecycle) {
                observeTournaments { it.isScheduleStarted() }
                    .map { tournaments: List<Tournament> ->
                        when {
                            // An empty list maps to None, so collectors learn that no started
                            // tournament remains.
                            tournaments.isEmpty() -> TournamentNotification.None
                            else -> {
                                // The flag is true if the actor joined at least one started
                                // tournament; for example, two started and one joined gives
                                // StartedTournament(true).
                                TournamentNotification.StartedTournament(
                                    tournaments.any { tournament ->
                                        tournament.hasJoined(actorUserId)
                                    }
                                )
                            }
                        }
                    }
                    .collect(::trySend)
            }
        }
    }
}
