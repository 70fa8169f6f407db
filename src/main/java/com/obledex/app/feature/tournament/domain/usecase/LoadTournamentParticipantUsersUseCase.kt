/*
 * Builds the participant lists shown for a tournament, pairing each user record with friend status
 * taken from the actor's groups. The lobby path resolves a capped ID list and leaves ranking
 * fields empty. The batch path gathers rankings, on-fire flags and users for one batch, timing
 * each step. Cache eviction for a batch's participants goes through the scoring manager and the
 * rankings use case together, and the batch load triggers it itself once the batch is closed.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser
import com.obledex.app.feature.tournament.domain.models.participantUserIds
import com.obledex.app.feature.tournament.util.onFire
import com.obledex.app.feature.tournament.util.onFireScoringQueries
import kotlin.time.measureTimedValue

class LoadTournamentParticipantUsersUseCase(
    private val userManager: UserManager,
    private val scoringManager: ScoringManager,
    private val groupManager: GroupManager,
    private val tournamentRankings: TournamentRankingsUseCase,
) {
    private val logger = EloLogger()

    /**
     * Load a bounded set of participants for a lobby view — no rankings, winnings, or on-fire data.
     */
    suspend fun load(actorUserId: String, tournament: Tournament): List<TournamentParticipantUser> {
        val friendIds = groupManager.friendUserIds(actorUserId)
        // The extension below, not the model property: at most 50 IDs plus the actor if joined, so
        // 50 listed and a joined outsider actor give 51.
        val userIds = tournament.participantUserIds(actorUserId)
        return userManager.usersByUserId(userIds).map { user ->
            TournamentParticipantUser(
                userId = user.userId,
                user = user,
                matchId = null,
                isFriend = user.userId in friendIds,
                ranking = null,
            )
        }
    }

    /**
     * Drop every cache entry the scoring/ranking layers hold for the batch's
     * participants. No-op when the batch has no participants.
     */
    suspend fun invalidate(tournament: Tournament.Regular, batch: TournamentBatch) {
        // Checks the participants themselves, so a batch with none skips building queries and
        // logging.
        if (batch.participants.isEmpty()) return
        val userIds = batch.participants.map { it.userId }
        logger.verbose { "invalidating closed batch: $userIds" }
        val queries = onFireScoringQueries(tournament, userIds)
        scoringManager.invalidate(queries)
        tournamentRankings.invalidate(tournament, userIds)
    }

    /**
     * Bulk-load rankings + on-fire status + users for a batch's participants.
     *
     * Caches for a closed batch are invalidated after loading. The result is
     * sorted by join date.
     */
    suspend fun loadBatchParticipants(
        actorUserId: String,
        tournament: Tournament.Regular,
        batch: TournamentBatch,
        fresh: Boolean = false,
    ): List<TournamentParticipantUser> {
        val friendIds = groupManager.friendUserIds(actorUserId)
        val userIds = batch.participantUserIds
        // Friend IDs are already fetched at this point, but none of the three timed loads runs for
        // an empty batch.
        if (userIds.isEmpty()) return emptyList()

        val (rankings, rankingsTook) = measureTimedValue {
            tournamentRankings(tournament, userIds, fresh = fresh)
        }
        val (onFire, onFireTook) = measureTimedValue {
            scoringManager.onFire(tournament, userIds, fresh)
        }
        val (usersByUserId, usersTook) = measureTimedValue {
            userManager.usersByUserId(userIds).toMap { it.userId }
        }
        logger.verbose { "load: rankings $rankingsTook, onFire $onFireTook, users(${userIds.size}) $usersTook" }

        // Runs only after all three loads have returned, so this result still uses the loaded
        // values; an open batch keeps its caches.
        if (batch.closed) invalidate(tournament, batch)

        // Walks the batch participants, so a user missing from the lookup maps to a null user, no
        // ranking yields topTenPercent false, and a missing on-fire entry yields false.
        return batch.participants.map { participant ->
            val userId = participant.userId
            val rankEntry = rankings[userId]
            TournamentParticipantUser(
                userId = userId,
                user = usersByUserId[userId],
                matchId = participant.matchId,
                isFriend = userId in friendIds,
                ranking = rankEntry,
                topTenPercent = rankEntry != null && tournament.enteredTopTen(rankEntry.rank),
                joinDate = participant.joinDate,
                onFire = onFire[userId] ?: false,
            )
        }.sortedBy { it.joinDate.time }
    }
}
