/*
 * Maps a tournament, the actor's batch and progress, and the current time to a single schedule
 * state. valueOf checks conditions in a fixed priority order, and the first match decides the
 * result. toString makes each state print as its own simple class name.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.core.utils.isToday
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentParticipant
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.participant

import org.threeten.bp.ZonedDateTime

sealed class TournamentScheduleState {
    object NotInSchedule: TournamentScheduleState()
    object Active: TournamentScheduleState()
    object StartedReady: TournamentScheduleState()
    object ActiveJoined: TournamentScheduleState()
    object MaxStartsPerRunReached: TournamentScheduleState()
    object StartedMatched: TournamentScheduleState()
    object StartedJoined: TournamentScheduleState()
    object StartedJoinedNoBatch: TournamentScheduleState()
    object Started: TournamentScheduleState()
    object EndedJoined: TournamentScheduleState()
    object Ended: TournamentScheduleState()
    object Finished: TournamentScheduleState()
    /**
     * Gives readable names such as "StartedReady" in logs, instead of the default class name plus
     * hash code.
     */
    override fun toString(): String {
        return this.javaClass.simpleName
    }

    companion object {
        fun valueOf(tournament: Tournament.Regular, actorUserId: String, tournamentBatch: TournamentBatch? = null, tournamentProgress: TournamentProgress?, now: ZonedDateTime) : TournamentScheduleState {
            val actorJoined = tournament.actorJoined
            // This is null whenever no batch is passed, so StartedReady needs a batch that lists
            // the actor.
            val actorTournamentParticipant: TournamentParticipant? = tournamentBatch?.participant(actorUserId)
            val maxStartsPerRunReached = tournament.maxStartsPerRunReached(now, tournamentProgress)
            val started = tournament.isScheduleStarted(now)

            return when {
                // Finished is checked first, so it wins over every time-based state.
                tournament.finished -> TournamentScheduleState.Finished
                // Still running unless the start limit is used up on the tournament's last day
                now < tournament.endDate && (!maxStartsPerRunReached || !tournament.endDate.isToday(now)) -> {
                    // The first true branch wins. For example, if the actor has joined and the
                    // batch is closed, the result is StartedMatched even when the actor is also a
                    // batch participant.
                    when {
                        actorJoined && tournamentBatch?.closed == true -> StartedMatched
                        actorJoined && actorTournamentParticipant != null -> TournamentScheduleState.StartedReady
                        // This needs now to be at or after startDate, so hitting the limit before
                        // the start falls through to the later branches.
                        actorJoined && now >= tournament.startDate && maxStartsPerRunReached -> TournamentScheduleState.MaxStartsPerRunReached
                        actorJoined && started && tournamentBatch != null -> TournamentScheduleState.StartedJoined
                        actorJoined && started && tournamentBatch == null -> TournamentScheduleState.StartedJoinedNoBatch
                        // A started tournament the actor has not joined gives Started whether or
                        // not a batch exists.
                        started -> TournamentScheduleState.Started
                        actorJoined -> TournamentScheduleState.ActiveJoined
                        else -> TournamentScheduleState.Active
                    }
                }
                // This is reached once now is at or past endDate, or when the start limit is used
                // up on the end date.
                actorJoined -> TournamentScheduleState.EndedJoined
                else -> TournamentScheduleState.Ended
            }
        }
    }
}
