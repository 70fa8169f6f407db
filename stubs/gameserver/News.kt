/*
 * The game server stand-in's part for news, notifications and voice chat (see GameServer):
 *   - the news file: the tester's data's files/master/news.json (GameServer serves it by path);
 *     without one, an empty list;
 *   - the notification API: the push token that a phone registers (EnablePushNotifications, state
 *     table "pushTokens" by userId: type, token, locale), dropped again by DisablePushNotifications;
 *   - voice chats (state table "voiceChats" by voiceChatId, as voicechat.domain.model.VoiceChat's
 *     JSON fields): created for a match or match offer, whose players are its users (the creator
 *     Active, the others Invited), each with the token and Agora id that the phone joins the channel
 *     with; a user's update is told to the other users, and a chat that no user is active in any
 *     more is deleted.
 */
package gameserver

import gameserver.GameServer.push
import gameserver.GameServer.table
import java.time.Instant
import java.util.UUID
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal object News : Part {
    private val pushTokens get() = table("pushTokens")
    private val voiceChats get() = table("voiceChats")

    override fun serve(request: RecordedRequest, path: String, body: Map<String, Any?>): MockResponse? = when {
        request.method == "GET" && path == "/master/news.json" -> MockResponse().setBody("[]")
        else -> null
    }

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "EnablePushNotifications" -> {
            pushTokens[userId] = mutableMapOf("type" to data["type"], "token" to data["token"], "locale" to data["locale"])
            "PushNotificationsEnabled" to emptyMap<String, Any?>()
        }
        "DisablePushNotifications" -> {
            pushTokens.remove(userId)
            "PushNotificationsDisabled" to emptyMap<String, Any?>()
        }
        "GetVoiceChats" -> {
            val found = (data["selectors"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().flatMap { selector ->
                when (selector["type"]) {
                    "ForActor" -> voiceChats.values.filter { chat -> userId in userIds(chat) }
                    "VoiceChatId" -> listOfNotNull(voiceChats[selector["voiceChatId"]])
                    else -> emptyList()
                }
            }
            "VoiceChats" to mapOf("voiceChats" to found.distinctBy { it["voiceChatId"] })
        }
        "CreateVoiceChat" -> createVoiceChat(userId, data["voiceChatId"] as String, data["context"] as String)
        "UpdateVoiceChatUser" -> updateVoiceChatUser(userId, data["voiceChatId"] as String, data["update"] as? Map<*, *>)
        else -> null
    }

    /** A new chat (or the one held under that id) with the players of its match or offer; told to the invited users. */
    private fun createVoiceChat(userId: String, voiceChatId: String, context: String): Pair<String, Any?> {
        voiceChats[voiceChatId]?.let { return "VoiceChatCreated" to mapOf("voiceChat" to it) }
        val now = Instant.now().toString()
        val userIds = (listOf(userId) + Matches.playerIds(voiceChatId)).distinct()
        val chat = mutableMapOf<String, Any?>(
            "voiceChatId" to voiceChatId, "creationDate" to now, "updateDate" to now, "context" to context, "creatorId" to userId,
            "users" to userIds.mapIndexed { index, id ->
                mapOf(
                    "userId" to id, "state" to if (id == userId) "Active" else "Invited", "creationDate" to now,
                    "token" to UUID.randomUUID().toString(), "agoraId" to index + 1,
                )
            },
        )
        voiceChats[voiceChatId] = chat
        tell(chat, userId, "VoiceChatCreated")
        return "VoiceChatCreated" to mapOf("voiceChat" to chat)
    }

    /** The user's new state in the chat, told to its other users; a chat with no active user left is deleted. */
    private fun updateVoiceChatUser(userId: String, voiceChatId: String, update: Map<*, *>?): Pair<String, Any?> {
        val chat = voiceChats[voiceChatId] ?: return "Error" to GameServer.error("NotFound", "no voice chat $voiceChatId")
        if (userId !in userIds(chat)) return "Error" to GameServer.error("Forbidden", "not a user of voice chat $voiceChatId")
        val state = update?.get("state") as? String
        chat["users"] = (chat["users"] as List<*>).map { user ->
            user as Map<*, *>
            if (user["userId"] == userId && state != null) user + ("state" to state) else user
        }
        chat["updateDate"] = Instant.now().toString()
        val event = if ((chat["users"] as List<*>).none { (it as Map<*, *>)["state"] == "Active" }) {
            voiceChats.remove(voiceChatId)
            "VoiceChatDeleted"
        } else {
            "VoiceChatUpdated"
        }
        tell(chat, userId, event)
        return event to mapOf("voiceChat" to chat)
    }

    private fun userIds(chat: Map<String, Any?>): List<String> = (chat["users"] as List<*>).mapNotNull { (it as Map<*, *>)["userId"] as? String }

    /** Pushes [event] with the chat to its users other than [userId]. */
    private fun tell(chat: Map<String, Any?>, userId: String, event: String) =
        userIds(chat).filter { it != userId }.forEach { push(it, event, mapOf("voiceChat" to chat)) }
}
