/*
 * The game server stand-in's part for friends, chats between users, profiles and achievements (see
 * GameServer); the chats themselves, of users, groups and matches, are Chats'. No achievements are
 * kept yet: their lists are empty, as for a new account.
 */
package gameserver

internal object Friends : Part {
    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetAchievements" -> "Achievements" to mapOf("achievements" to emptyList<Any>())
        "GetAchievementProgress" -> "AchievementProgress" to mapOf("achievementProgress" to emptyList<Any>())
        else -> null
    }
}
