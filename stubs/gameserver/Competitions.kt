/*
 * The game server stand-in's part for tournaments, puzzles and challenges (see GameServer). None are
 * held yet: their lists are empty.
 */
package gameserver

internal object Competitions : Part {
    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetTournaments" -> "Tournaments" to mapOf("tournaments" to emptyList<Any>())
        "GetChallenges" -> "Challenges" to mapOf("challenges" to emptyList<Any>())
        "GetPuzzles" -> "Puzzles" to mapOf("puzzles" to emptyList<Any>())
        "GetPuzzleProgresses" -> "PuzzleProgresses" to mapOf("progresses" to emptyList<Any>())
        "GetPuzzleGameStatuses" -> "PuzzleGameStatuses" to mapOf("statuses" to emptyList<Any>())
        else -> null
    }
}
