/*
 * The game server stand-in's matches part (see GameServer): game packages, matches, match offers and
 * scorings. The game packages come from the tester's data; no matches or offers are kept yet, so
 * their lists are empty, as for a new account.
 */
package gameserver

internal object Matches : Part {
    /** The userIds of the players of match [matchId] (empty for a match that isn't held). */
    fun playerIds(matchId: String): List<String> = emptyList()

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetPackageDetails" -> "PackageDetails" to mapOf("packageDetails" to emptyList<Any>())
        "GetMatches" -> "Matches" to mapOf("matches" to emptyList<Any>())
        "GetMatchOffers" -> "MatchOffers" to mapOf("matchOffers" to emptyList<Any>())
        "GetScorings" -> "Scorings" to mapOf("scorings" to emptyList<Any>())
        "GetActiveMatchCount" -> "ActiveMatchCount" to mapOf("activeMatchCount" to emptyMap<String, Int>())
        "GetNPCs" -> "NPCs" to mapOf("npcs" to emptyList<Any>())
        else -> null
    }
}
