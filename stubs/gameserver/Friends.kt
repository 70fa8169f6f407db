/*
 * The game server stand-in's part for friends, chats between users, profiles and achievements (see
 * GameServer). No chats, messages or achievements are kept yet: their lists are empty, as for a new
 * account.
 */
package gameserver

internal object Friends : Part {
    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetChats" -> "Chats" to mapOf("chats" to emptyList<Any>())
        "GetMessages" -> "Messages" to mapOf("messages" to emptyList<Any>())
        "GetAchievements" -> "Achievements" to mapOf("achievements" to emptyList<Any>())
        "GetAchievementProgress" -> "AchievementProgress" to mapOf("achievementProgress" to emptyList<Any>())
        else -> null
    }
}
