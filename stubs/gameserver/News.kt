/*
 * The game server stand-in's part for news, notifications and voice chat (see GameServer). The news
 * file is the tester's data's files/master/news.json; without one, an empty list. No voice chats are
 * held yet.
 */
package gameserver

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal object News : Part {
    override fun serve(request: RecordedRequest, path: String, body: Map<String, Any?>): MockResponse? = when {
        request.method == "GET" && path == "/master/news.json" -> MockResponse().setBody("[]")
        else -> null
    }

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetVoiceChats" -> "VoiceChats" to mapOf("voiceChats" to emptyList<Any>())
        else -> null
    }
}
