package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser
import com.obledex.app.feature.tournament.domain.models.TournamentProgress

/**
 * The join found no regular tournament: the Joining action ends, everything else stays.
 */
internal fun TournamentState.tournamentNotFoundState(): TournamentState = update(action = null)

/**
 * The join failed: the Joining action ends, so the join can be tried again.
 */
internal fun TournamentState.joinFailedState(): TournamentState = update(action = null)

/**
 * The batch join ended without a batch or match: only a Started state's Joining action ends.
 */
internal suspend fun TournamentState.batchJoinNothingState(): TournamentState? = updateStartedState { copy(action = null) }

/**
 * The actor now stands in the batch: only a Started state's Joining action ends.
 */
internal suspend fun TournamentState.batchJoinedState(): TournamentState? = updateStartedState { copy(action = null) }

/**
 * The batch join failed: only a Started state's Joining action ends.
 */
internal suspend fun TournamentState.batchJoinFailedState(): TournamentState? = updateStartedState { copy(action = null) }

/**
 * The first load's data goes into a Loading state; any other state is left unchanged (null).
 */
internal suspend fun TournamentState.loadedState(
    actor: User,
    tournament: Tournament.Regular,
    gamePackage: GamePackage,
): TournamentState? = updateLoadingState(this) { it.copy(actor = actor, tournament = tournament, gamePackage = gamePackage) }

/**
 * The actor's premium status changed: a Ready state takes the new user; other states are left
 * unchanged (null).
 */
internal fun TournamentState.premiumUserState(actor: User): TournamentState? =
    (this as? TournamentState.Ready)?.toFetchingActor(actor)

/**
 * Takes the chat's unread flag into whichever state is current.
 */
internal fun TournamentState.pollChatState(chat: Chat): TournamentState = when (this) {
    is TournamentState.Loading -> copy(hasUnreadMessages = chat.hasUnreadMessages)
    is TournamentState.LoadingError -> copy(hasUnreadMessages = chat.hasUnreadMessages)
    is TournamentState.Active -> copy(hasUnreadMessages = chat.hasUnreadMessages)
    is TournamentState.Started -> copy(hasUnreadMessages = chat.hasUnreadMessages)
    is TournamentState.Finished -> copy(hasUnreadMessages = chat.hasUnreadMessages)
    else -> this
}

/**
 * A polled tournament: a newly evaluated state replaces the current one; otherwise the tournament
 * is updated in place, with the reloaded participants when an Active state has them.
 */
internal fun TournamentState.tournamentUpdatedState(
    newState: TournamentState?,
    tournament: Tournament.Regular,
    participantUsers: List<TournamentParticipantUser>?,
): TournamentState = newState
    ?: if (this is TournamentState.Active && participantUsers != null) copy(tournament = tournament, tournamentParticipants = participantUsers)
    else update(tournament = tournament)

/**
 * Polled progress goes into a Started state; other states are left unchanged (null).
 */
internal fun TournamentState.progressState(progress: TournamentProgress): TournamentState? =
    (this as? TournamentState.Started)?.copy(tournamentProgress = progress)

/**
 * The actor's latest leaderboard entry, kept in whichever state is current.
 */
internal fun TournamentState.actorRankState(actorRank: TournamentLeaderboardEntry): TournamentState =
    update(actorRank = actorRank)
