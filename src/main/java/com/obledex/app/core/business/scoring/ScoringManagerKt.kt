package com.obledex.app.core.business.scoring

import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.toMap
import com.obledex.app.core.utils.toMapNotNull

/**
 * Retrieves a scoring for the given query.
 *
 * @param query The query containing the user ID and a context.
 */
suspend fun ScoringManager.scoring(
    query: ScoringQuery
): Scoring? = scorings(listOf(query)).firstOrNull()

/**
 * Retrieves a absolute scoring for the given user ID.
 *
 * @param userId The ID of the user.
 * @param fresh Whether fresh data is requested.
 */
suspend fun ScoringManager.absScoring(
    userId: String,
    fresh: Boolean = false
): Scoring? = scorings(listOf(ScoringQuery.absolute(userId)), fresh = fresh).firstOrNull()

/**
 * Retrieves a absolute scoring for the given user ID and game ID.
 *
 * @param userId The ID of the user.
 * @param gameId The ID of the game.
 */
suspend fun ScoringManager.absGameScoring(
    userId: String,
    gameId: String
): Scoring? = scorings(listOf(ScoringQuery.absoluteGame(gameId, userId))).firstOrNull()

/**
 * Retrieves absolute game scorings for a user across multiple games.
 *
 * @param userId The ID of the user.
 * @param gameIds A collection of game IDs.
 */
suspend fun ScoringManager.absGameScorings(
    userId: String,
    gameIds: Collection<String>
): Map<String, Scoring> = scorings(gameIds.map { gameId ->
    ScoringQuery.absoluteGame(gameId, userId)
}).toMap { ScoringQuery.gameIdOfAbsoluteGameContext(context = it.context) }

/**
 * Retrieves a relative scoring between two users.
 *
 * @param actorUserId The ID of the actor user.
 * @param userId The ID of the target user.
 * @param gameId Optional game ID to scope the relative scoring.
 * @param fresh Whether fresh data is requested.
 */
suspend fun ScoringManager.relativeScoring(
    actorUserId: String,
    userId: String,
    gameId: String? = null,
    fresh: Boolean = false
): Scoring? = scorings(
    listOf(
        ScoringQuery(
            context = listOf(actorUserId, userId)
                .sorted()
                .let {
                    // Sorting the pair gives both users the same context whichever one is the
                    // actor. For example, actor "b", user "a" and game "g" give "rel:g:a:b", and
                    // without a game "rel:a:b".
                    if (gameId == null) "rel:${it.joinToString(":")}"
                    else "rel:$gameId:${it.joinToString(":")}"
                },
            userId = actorUserId
        )
    ),
    fresh = fresh
).firstOrNull()

/**
 * Retrieves relative scorings between an actor user and multiple target users.
 *
 * @param actorUserId The ID of the actor user.
 * @param userIds A collection of target user IDs.
 * @param gameId Optional game ID to scope the relative scorings.
 */
suspend fun ScoringManager.relativeScorings(
    actorUserId: String,
    userIds: Collection<String>,
    gameId: String?
): Map<String, Scoring> {
    // associateWith keeps one entry per user ID, so duplicate IDs produce a single query and a
    // single result.
    val queries = userIds.associateWith { userId ->
        ScoringQuery.relative(actorUserId, userId = userId, gameId = gameId)
    }
    // Map each scoring back to the target user whose query has the same context
    return scorings(queries.values).toMapNotNull { scoring ->
        queries.entries.firstOrNull { it.value.context == scoring.context }?.key
    }
}

/**
 * Retrieves absolute scorings for multiple target users.
 *
 * @param userIds A collection of target user IDs.
 * @param gameId The ID of the game to scope the absolute scorings.
 */
suspend fun ScoringManager.absoluteScorings(
    userIds: Collection<String>,
    gameId: String?,
): Map<String, Scoring> {
    // Duplicate user IDs collapse to one query here as well.
    val queries = userIds.associateWith { userId ->
        ScoringQuery.absolute(userId = userId, gameId = gameId)
    }
    // Map each scoring back to the user whose query has the same user ID and context
    return scorings(queries.values).toMapNotNull { scoring ->
        queries.entries.firstOrNull {
            // Both the user ID and the context must match before a scoring is linked to a user. If
            // no query matches, firstOrNull yields null for that scoring. Each scoring scans every
            // query, so the cost grows with the square of the number of user IDs.
            it.value.userId == scoring.userId && it.value.context == scoring.context
        }?.key
    }
}
