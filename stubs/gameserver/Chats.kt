/*
 * The game server stand-in's chats (see GameServer): the chats of users ("d:userId:userId"), groups
 * ("g:Type:groupId") and matches ("m:matchId"), their messages, reactions and deletions. A chat's
 * members are its users, the members of its group (Groups.memberIds; a Public group's chat is open
 * to everyone) or the players of its match (Matches.playerIds); only members read and write in it,
 * and no one writes in a user's chat while either user has blocked the other. Each message, reaction
 * and deletion is pushed to the other members, as the live server does.
 * State: "chats" (by chatId: the times of its last message and, by user, the time up to which the
 * user read it and the time from which it shows, as UpdateChat and DeleteChat set them) and
 * "messages" (by messageId, as core.business.chat.ChatMessage's JSON fields).
 */
package gameserver

import gameserver.GameServer.error
import gameserver.GameServer.table
import java.time.Instant

internal object Chats : Part {
    private val chats get() = table("chats")
    private val messages get() = table("messages")

    /** The userIds of the members of chat [chatId], or null where everyone may read and write (a Public group's chat). */
    private fun memberIds(chatId: String): List<String>? {
        val parts = chatId.split(':')
        return when (parts[0]) {
            "d" -> parts.drop(1).filter { Accounts.user(it) != null }.takeIf { it.size == parts.size - 1 }.orEmpty()
            "g" -> if (parts.getOrNull(1) == "Public") null else Groups.memberIds(parts.drop(2).joinToString(":"))
            "m" -> Matches.playerIds(parts.drop(1).joinToString(":"))
            else -> emptyList()
        }
    }

    private fun mayRead(userId: String, chatId: String) = memberIds(chatId)?.contains(userId) ?: true

    /** Whether [userId] may write in chat [chatId]: a member, and in a user's chat, neither user blocked by the other. */
    private fun mayWrite(userId: String, chatId: String) = mayRead(userId, chatId) &&
        (!chatId.startsWith("d:") || chatId.split(':').drop(1).none { it != userId && Friends.blocked(userId, it) })

    private fun time(value: Any?): Instant? = (value as? String)?.let(Instant::parse)

    @Suppress("UNCHECKED_CAST")
    private fun byUser(chat: MutableMap<String, Any?>, key: String) = chat.getOrPut(key) { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>

    /** The chat [chatId] as [userId] sees it (core.business.chat.Chat's JSON fields). */
    private fun view(chat: MutableMap<String, Any?>, userId: String): Map<String, Any?> = mapOf(
        "chatId" to chat["chatId"],
        "creationDate" to (byUser(chat, "creationDates")[userId] ?: chat["creationDate"]),
        "fedTime" to chat["fedTime"],
        "updateTime" to chat["updateTime"],
        "readTime" to byUser(chat, "readTimes")[userId],
        "lastMessage" to messages[chat["lastMessageId"]],
        "firstMessageId" to chat["firstMessageId"],
    )

    /** The messages of [chatId] that [userId] sees: none sent before the time from which the chat shows to it. */
    private fun messagesOf(chatId: String, userId: String): List<Map<String, Any?>> {
        val from = chats[chatId]?.let { time(byUser(it, "creationDates")[userId]) }
        return messages.values.filter { it["chatId"] == chatId && (from == null || !time(it["sentTime"])!!.isBefore(from)) }
            .sortedBy { time(it["fedTime"]) }
    }

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? {
        val chatId = data["chatId"] as? String
        val now = Instant.now().toString()
        if (name in setOf("SendMessage", "UpdateMessageReactions", "DeleteMessage", "UpdateChat", "DeleteChat")) {
            if (chatId == null || !mayRead(userId, chatId)) return "Error" to error("Forbidden", "not a member of chat $chatId")
        }
        return when (name) {
            "GetChats" -> {
                val since = time(data["updatedSince"])
                val found = chats.values.filter { chat ->
                    val id = chat["chatId"] as String
                    (chatId == null && memberIds(id)?.contains(userId) == true || chatId == id && mayRead(userId, id)) &&
                        (chatId != null || byUser(chat, "deleted")[userId] != true) &&
                        (since == null || time(chat["updateTime"])!!.isAfter(since))
                }
                "Chats" to mapOf("chats" to found.map { view(it, userId) })
            }
            "GetMessages" -> {
                val found = (data["selectors"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().flatMap { selector ->
                    val id = selector["chatId"] as? String
                    val timestamp = time(selector["timestamp"])
                    if (id == null || timestamp == null || !mayRead(userId, id)) return@flatMap emptyList()
                    val fields = when (selector["fieldSelector"]) {
                        "FedTime" -> listOf("fedTime")
                        "UpdateTime" -> listOf("updateTime")
                        else -> listOf("fedTime", "updateTime")
                    }
                    val after = selector["op"] == "gt"
                    val selected = messagesOf(id, userId).filter { message ->
                        fields.any { field -> time(message[field])?.let { if (after) it.isAfter(timestamp) else it.isBefore(timestamp) } == true }
                    }
                    val limit = (selector["limit"] as? Number)?.toInt() ?: selected.size
                    if (after) selected.take(limit) else selected.takeLast(limit)
                }
                "Messages" to mapOf("messages" to found)
            }
            "SendMessage" -> {
                val text = (data["text"] as? String).orEmpty()
                when {
                    !mayWrite(userId, chatId!!) -> "Error" to error("Forbidden", "$userId may not write in chat $chatId")
                    text.isBlank() && data["payload"] == null -> "Error" to error("EmptyMessage", "the message is empty")
                    data["messageId"] !is String || data["messageId"] in messages -> "Error" to error("InvalidCommand", "no new messageId")
                    else -> {
                        val message = mutableMapOf(
                            "chatId" to chatId, "messageId" to data["messageId"], "context" to data["context"], "senderUserId" to userId,
                            "text" to text, "payload" to data["payload"], "type" to (data["type"] ?: "Text"),
                            "sentTime" to (data["sentTime"] ?: now), "fedTime" to now, "updateTime" to now,
                        )
                        messages[message["messageId"] as String] = message
                        val chat = chats.getOrPut(chatId) { mutableMapOf("chatId" to chatId) }
                        // a chat begins with its first message, as its members' phones keep none sent before
                        if (chat["firstMessageId"] == null) chat.putAll(mapOf("creationDate" to message["sentTime"], "firstMessageId" to message["messageId"]))
                        chat.putAll(mapOf("fedTime" to now, "updateTime" to now, "lastMessageId" to message["messageId"]))
                        byUser(chat, "readTimes")[userId] = now
                        byUser(chat, "deleted").clear()
                        tell(chat, userId, "MessageSent", message)
                    }
                }
            }
            "UpdateMessageReactions", "DeleteMessage" -> {
                val message = messages[data["messageId"]]?.takeIf { it["chatId"] == chatId }
                    ?: return "Error" to error("NotFound", "no message ${data["messageId"]} in chat $chatId")
                if (name == "DeleteMessage") {
                    if (message["senderUserId"] != userId) return "Error" to error("Forbidden", "only its sender deletes a message")
                    message.putAll(mapOf("text" to "", "payload" to null, "deletionDate" to now))
                } else {
                    val others = (message["reactions"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().filter { it["userId"] != userId }
                    val own = (data["reactions"] as? List<*>).orEmpty().distinct().map { mapOf("userId" to userId, "reaction" to it) }
                    message["reactions"] = others + own
                }
                message["updateTime"] = now
                val chat = chats.getValue(chatId!!)
                chat["updateTime"] = now
                tell(chat, userId, if (name == "DeleteMessage") "MessageDeleted" else "MessageReactionsUpdated", message)
            }
            "UpdateChat" -> {
                val chat = chats.getOrPut(chatId!!) { mutableMapOf("chatId" to chatId) }
                data["readTime"]?.let { byUser(chat, "readTimes")[userId] = it }
                data["creationDate"]?.let { byUser(chat, "creationDates")[userId] = it }
                "ChatUpdated" to mapOf("chat" to view(chat, userId))
            }
            "DeleteChat" -> {
                chats[chatId!!]?.let { chat ->
                    byUser(chat, "creationDates")[userId] = now
                    byUser(chat, "deleted")[userId] = true
                }
                "ChatDeleted" to mapOf("chatId" to chatId)
            }
            "SendClientBroadcast" -> {
                val broadcast = mapOf("sender" to userId, "type" to data["type"], "context" to data["context"], "payload" to data["payload"])
                (data["recipients"] as? List<*>).orEmpty().filterIsInstance<String>().forEach { GameServer.push(it, "ClientBroadcast", broadcast) }
                "Ack" to null
            }
            else -> null
        }
    }

    /** Pushes the event [name] of [message] to the other members of [chat] and returns the sender's. */
    private fun tell(chat: MutableMap<String, Any?>, userId: String, name: String, message: Map<String, Any?>): Pair<String, Any?> {
        memberIds(chat["chatId"] as String).orEmpty().filter { it != userId }.forEach {
            GameServer.push(it, name, mapOf("message" to message, "chat" to view(chat, it)))
        }
        return name to mapOf("message" to message, "chat" to view(chat, userId))
    }
}
