/*
 * The game server stand-in's chats (see GameServer): the chats of users, groups and matches and their
 * messages. A chat's members are its users, the members of its group (Groups.memberIds) or the
 * players of its match (Matches.playerIds). None are kept yet: the lists are empty.
 */
package gameserver

internal object Chats : Part {
    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetChats" -> "Chats" to mapOf("chats" to emptyList<Any>())
        "GetMessages" -> "Messages" to mapOf("messages" to emptyList<Any>())
        else -> null
    }
}
