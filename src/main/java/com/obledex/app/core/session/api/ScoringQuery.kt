package com.obledex.app.core.session.api

import com.obledex.app.core.business.group.Group
import com.squareup.moshi.JsonClass

/**
 * Pairs a context string with the user it is asked for. The companion functions build the context
 * formats that callers compare against.
 */
@JsonClass(generateAdapter = true)
data class ScoringQuery(
    val context: String,
    val userId: String
) {
    companion object {
        // region Absolute Queries
        /**
         * Creates a query for a user's absolute score, optionally filtered by a specific game.
         *
         * @param userId The ID of the user to query.
         * @param gameId (Optional) The ID of the game to filter by. If null, the global absolute score is queried.
         * @return A [ScoringQuery] for the given parameters.
         */
        fun absolute(userId: String, gameId: String? = null): ScoringQuery {
            // absolute("u1") gives context "abs". absolute("u1", "chess") gives "abs:chess", the
            // same as absoluteGame("chess", "u1").
            return if (gameId == null) {
                // Query for the global absolute score
                ScoringQuery("abs", userId)
            } else {
                // Query for a game-specific absolute score
                ScoringQuery("abs:$gameId", userId)
            }
        }

        /**
         * Creates a query for a user's score within a specific game context.
         *
         * @param gameId The ID of the game.
         * @param userId The ID of the user to query.
         * @return A [ScoringQuery] for the specified game and user.
         */
        fun absoluteGame(gameId: String, userId: String): ScoringQuery {
            return ScoringQuery("abs:$gameId", userId)
        }

        /**
         * Extracts the game ID from an absolute game context string.
         *
         * @param context The [context] string of a [ScoringProgress] object (e.g., "abs:chess").
         * @return The game ID part of the string (e.g., "chess").
         */
        fun gameIdOfAbsoluteGameContext(context: String): String {
            // Only a leading "abs:" is removed. Any other input comes back unchanged, so "abs" on
            // its own returns "abs".
            return context.removePrefix("abs:")
        }

        /**
         * Creates a 'context' string for a specific game.
         *
         * @param gameId The ID of the game.
         * @return The formatted context string (e.g., "abs:chess").
         */
        fun absoluteGameContext(gameId: String): String {
            return "abs:$gameId"
        }
        // endregion

        // region Tournament Queries
        /**
         * Creates a 'context' string for a tournament, with an optional run index.
         *
         * @param tournamentId The ID of the tournament.
         * @param runIndex (Optional) The run index. If null, the context holds only the tournament ID.
         * @return The formatted context string (e.g., "tournament:my-event" or "tournament:my-event:1").
         */
        fun tournamentContext(tournamentId: String, runIndex: Int? = null): String {
            // A runIndex of 0 is still appended, so tournamentContext("t", 0) gives
            // "tournament:t:0", which differs from "tournament:t".
            return if (runIndex == null) {
                "tournament:$tournamentId"
            } else {
                "tournament:$tournamentId:$runIndex"
            }
        }
        // endregion

        // region Puzzle Queries
        /**
         * Creates a 'context' string for a puzzle, with an optional run index.
         *
         * @param puzzleId The ID of the puzzle.
         * @param runIndex (Optional) The run index.
         * @return The formatted context string (e.g., "puzzle:daily-chess" or "puzzle:daily-chess:1").
         */
        fun puzzleContext(puzzleId: String, runIndex: Int? = null): String {
            return if (runIndex == null) {
                "puzzle:$puzzleId"
            } else {
                "puzzle:$puzzleId:$runIndex"
            }
        }
        // endregion

        // region Challenge Queries
        /**
         * Creates a 'context' string for a challenge.
         *
         * @param challengeId The ID of the challenge.
         * @param gameId The ID of the game in which the challenge takes place.
         * @return The formatted context string (e.g., "challenge:chess:some-id").
         */
        fun challengeContext(challengeId: String, gameId: String): String {
            // The game id comes before the challenge id, the reverse of the parameter order. For
            // example, ("x", "chess") gives "challenge:chess:x".
            return "challenge:${gameId}:${challengeId}"
        }
        // endregion

        // region Group Queries
        /**
         * Creates a 'context' string for a group leaderboard.
         *
         * @param groupKey The [Group.Key] identifying the group.
         * @param gameId The ID of the game.
         * @return The formatted context string ("group:<type name>:<group id>:<gameId>").
         */
        fun groupContext(groupKey: Group.Key, gameId: String): String {
            return "group:${groupKey.type.name}:${groupKey.id}:$gameId"
        }
        // endregion

        // region Relative Queries
        /**
         * Factory method to create the query for a relative score.
         * The context is formed from a sorted list of user IDs, so it does not depend on their order.
         *
         * @param actorUserId The ID of the current user querying the score. This is the `userId` of the query.
         * @param userId The ID of the other user in the relationship.
         * @param gameId (Optional) The ID of the game to filter by. If null, the global relative score is queried.
         * @return A [ScoringQuery] for the given parameters.
         */
        fun relative(actorUserId: String, userId: String, gameId: String? = null): ScoringQuery {
            // Sorting yields one context per pair of users, whichever one asks. relative("b", "a")
            // and relative("a", "b") both give "rel:a:b", while userId stays the actor.
            val userIds = listOf(actorUserId, userId).sorted().joinToString(":")
            // The game id sits between "rel" and the user ids, for example "rel:chess:a:b". This
            // is the same layout ScoringProgressQuery.relative builds.
            val context = if (gameId == null) {
                "rel:$userIds"
            } else {
                "rel:$gameId:$userIds"
            }
            return ScoringQuery(context, actorUserId)
        }
        // endregion
    }
}
