/*
 * Holds the tournament screen's state as a closed set of cases: loading, load failure, active
 * before start, started and finished. Every case exposes the same actor, tournament, package,
 * pending action, rank and unread flag, so callers can read them without checking the case.
 * Changes go through update, which returns a copy of the same case. Only Active and Started,
 * grouped under Ready, can also swap the actor.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboard
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser
import com.obledex.app.feature.tournament.domain.models.TournamentProgress

sealed class TournamentState {
    abstract val actor: User?
    abstract val tournament: Tournament.Regular?
    abstract val gamePackage: GamePackage?
    abstract val action: TournamentViewModel.Action?
    abstract val actorRank: TournamentLeaderboardEntry?
    abstract val hasUnreadMessages: Boolean
    /**
     * Overrides inherit these defaults, so a caller passes only what changes. For example,
     * update(action = a) keeps the current tournament and actorRank. An explicit null tournament
     * still keeps the current one in every case, but an explicit null action or actorRank clears
     * that field.
     */
    abstract fun update(
        tournament: Tournament.Regular? = this.tournament,
        action: TournamentViewModel.Action? = this.action,
        actorRank: TournamentLeaderboardEntry? = this.actorRank
    ): TournamentState

    /**
     * Every field is nullable or defaulted, so Loading() can be built before anything is known.
     * Update can then fill in a tournament without leaving this case.
     */
    data class Loading(
        override val actor: User? = null,
        override val tournament: Tournament.Regular? = null,
        override val gamePackage: GamePackage? = null,
        override val action: TournamentViewModel.Action? = null,
        override val actorRank: TournamentLeaderboardEntry? = null,
        override val hasUnreadMessages: Boolean = false,
    ) : TournamentState() {
        override fun update(
            tournament: Tournament.Regular?,
            action: TournamentViewModel.Action?,
            actorRank: TournamentLeaderboardEntry?
        ): TournamentState = copy(tournament = tournament ?: this.tournament, action = action, actorRank = actorRank)
    }

    /**
     * Mirrors Loading's fields and update, so a tournament or action can still be set on a failed
     * state without changing its case.
     */
    data class LoadingError(
        override val actor: User? = null,
        override val tournament: Tournament.Regular? = null,
        override val gamePackage: GamePackage? = null,
        override val action: TournamentViewModel.Action? = null,
        override val actorRank: TournamentLeaderboardEntry? = null,
        override val hasUnreadMessages: Boolean = false,
    ) : TournamentState() {
        override fun update(
            tournament: Tournament.Regular?,
            action: TournamentViewModel.Action?,
            actorRank: TournamentLeaderboardEntry?
        ): TournamentState = copy(tournament = tournament ?: this.tournament, action = action, actorRank = actorRank)
    }

    /**
     * Finished does not extend this class, so updateActor is unavailable once the state is
     * finished.
     */
    abstract class Ready : TournamentState() {
        abstract fun updateActor(actor: User): TournamentState
    }

    data class Active(
        override val actor: User,
        override val tournament: Tournament.Regular,
        override val gamePackage: GamePackage,
        override val action: TournamentViewModel.Action? = null,
        val tournamentParticipants: List<TournamentParticipantUser>,
        override val actorRank: TournamentLeaderboardEntry? = null,
        override val hasUnreadMessages: Boolean = false,
    ) : Ready() {
        // The actor has joined when their user id is among the tournament's participants
        val actorJoined = tournament.participantUserIds.any { it == actor.userId }
        /**
         * Both values are declared in the class body, so they are left out of equals and copy's
         * parameters. Copy reruns the constructor, which recomputes them from the new actor and
         * tournament.
         */
        val actorUserId = actor.userId

        /**
         * Only the actor changes, and actorJoined is rechecked against the unchanged participant
         * ids.
         */
        override fun updateActor(actor: User): TournamentState = copy(actor = actor)
        override fun update(
            tournament: Tournament.Regular?,
            action: TournamentViewModel.Action?,
            actorRank: TournamentLeaderboardEntry?
        ): TournamentState = copy(
            tournament = tournament ?: this.tournament,
            action = action,
            actorRank = actorRank
        )
    }

    data class Started(
        override val actor: User,
        override val tournament: Tournament.Regular,
        override val gamePackage: GamePackage,
        override val action: TournamentViewModel.Action? = null,
        val tournamentBatch: TournamentBatch?,
        val tournamentBatchParticipants: List<TournamentParticipantUser>,
        val tournamentProgress: TournamentProgress? = null,
        override val actorRank: TournamentLeaderboardEntry? = null,
        override val hasUnreadMessages: Boolean = false,
        val nextTournamentBatch: TournamentBatch? = null,
        val nextTournamentBatchParticipants: List<TournamentParticipantUser> = emptyList(),
    ) : Ready() {
        /**
         * This is false when tournamentBatch is null, since a null result is not equal to true.
         * Only the current batch is checked, never nextTournamentBatch.
         */
        val actorJoined = tournamentBatch?.hasJoined(actor.userId) == true
        val actorUserId = actor.userId

        override fun updateActor(actor: User): TournamentState = copy(actor = actor)
        override fun update(
            tournament: Tournament.Regular?,
            action: TournamentViewModel.Action?,
            actorRank: TournamentLeaderboardEntry?
        ): TournamentState = copy(
            tournament = tournament ?: this.tournament,
            action = action,
            actorRank = actorRank
        )
    }

    /**
     * Unlike the other cases, actorRank has no default here, so a finished state must be built
     * with an explicit rank or null.
     */
    data class Finished(
        override val actor: User,
        override val tournament: Tournament.Regular,
        override val gamePackage: GamePackage,
        override val action: TournamentViewModel.Action? = null,
        val leaderboard: TournamentLeaderboard,
        override val actorRank: TournamentLeaderboardEntry?,
        override val hasUnreadMessages: Boolean = false,
    ) : TournamentState() {
        override fun update(
            tournament: Tournament.Regular?,
            action: TournamentViewModel.Action?,
            actorRank: TournamentLeaderboardEntry?
        ): TournamentState = copy(tournament = tournament ?: this.tournament, action = action, actorRank = actorRank)
    }
}
