/*
 * Builds the participant rows a tournament screen shows, in two forms. The one-argument load turns
 * the tournament's participant ids into rows carrying only the user and a friend flag. The batch
 * load combines five lookups (friend ids, rankings, on-fire flags and user records) keyed by
 * participant userId into one row per batch participant. Any value missing from a lookup falls
 * back to null or false instead of failing.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser
import com.obledex.app.feature.tournament.util.onFire

class LoadTournamentParticipantUsersUseCase(
    private val userManager: UserManager,
    private val scoringManager: ScoringManager,
    private val groupManager: GroupManager,
    private val tournamentRankings: TournamentsRankingsUseCase,
) {
    /**
     * Lightweight form: one row per user that usersByUserId returns, with no match id or
     * leaderboard, and the friend flag as the only computed field.
     */
    suspend fun load(actorUserId: String, tournament: Tournament): List<TournamentParticipantUser> {
        val friendIds = groupManager.friendUserIds(actorUserId)
        return userManager.usersByUserId(tournament.participantUserIds).map { user ->
            TournamentParticipantUser(
                userId = user.userId,
                user = user,
                matchId = null,
                isFriend = friendIds.contains(user.userId),
                leaderboard = null,
            )
        }
    }

    suspend fun load(
        actorUserId: String,
        tournament: Tournament,
        batch: TournamentBatch?,
    ): List<TournamentParticipantUser> {
        // A missing batch yields an empty list, and none of the lookups below run.
        if (batch == null) return emptyList()
        val friendIds = groupManager.friendUserIds(actorUserId)
        // The set removes duplicate ids only from the lookups; the result still has one row per
        // entry in batch.participants.
        val userIds = batch.participants.map { it.userId }.toSet()
        val rankings = tournamentRankings(actorUserId, tournament, userIds, batch)
        val onFireMap = scoringManager.onFire(tournament, userIds)
        // A participant whose id gets no user back keeps a null user rather than being dropped.
        val usersById = userManager.usersByUserId(userIds).toMap { it.userId }

        // Rows are sorted by join time, earliest first; sortedBy is stable, so equal times keep
        // batch order.
        return batch.participants
            .map { participant ->
                val lb = rankings[participant.userId]
                // With no ranking for the participant, both leaderboard and isPodium fall back to
                // null and false, and a missing on-fire entry counts as false.
                TournamentParticipantUser(
                    userId = participant.userId,
                    user = usersById[participant.userId],
                    matchId = participant.matchId,
                    isFriend = friendIds.contains(participant.userId),
                    leaderboard = lb,
                    isPodium = lb != null && tournament.enteredTopTen(lb.rank),
                    joinDate = participant.joinDate,
                    onFire = onFireMap[participant.userId] ?: false,
                )
            }
            .sortedBy { it.joinDate.time }
    }
}
