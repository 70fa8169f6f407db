/*
 * A stand-in of the game's server, for the start and the tests. The live HTTP services and the
 * websocket that the app's EloUrls name can't be reached from here, so this serves them on
 * loopback (OkHttp's MockWebServer does the HTTP and websocket work), keeps accounts, sessions and groups
 * in memory and answers what the app sends from what it sends:
 *   POST /v1/users                registers an account (Password, Facebook or Google)
 *   POST /v1/sessions             signs in (Password by userId or nickname, FacebookLogin by token)
 *   GET  /v1/sessions/activeCount the number of open websockets
 *   GET  /master/news.json        the news file (an empty list unless [news] is set)
 *   POST .../requestNewPassword   a password mail request, accepted
 *   GET  /?SessionId=...          the websocket of a signed-in session: each command gets its event
 * Start it with [start], which returns the base URL to hand to the app (system property
 * elo.server, read where EloInitializer builds EloUrls); [stop] ends it and forgets everything.
 */
package gameserver

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.net.InetAddress
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object GameServer {

    /** The news file served at /master/news.json: a JSON list of blogs. */
    @Volatile
    var news: String = "[]"

    private class Account(
        val userId: String,
        var password: String?,
        val token: String?,
        /** The user as the app reads it (core.business.user.User's JSON fields). */
        val user: MutableMap<String, Any?>,
    ) {
        val nickname: String get() = user["nickname"] as String
    }

    private val moshi = Moshi.Builder().build()
    private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java)

    private val accounts = ConcurrentHashMap<String, Account>()
    /** sessionId to userId */
    private val sessions = ConcurrentHashMap<String, String>()
    /** open websockets to the userId of their session */
    private val sockets = ConcurrentHashMap<WebSocket, String>()
    /** groups created by the users, by groupId (core.business.group.Group's JSON fields) */
    private val groups = ConcurrentHashMap<String, Map<String, Any?>>()

    private var server: MockWebServer? = null

    /** The commandIds of the commands that the app's sessions sent, in order. */
    val receivedCommandIds: MutableList<String> = CopyOnWriteArrayList()

    /**
     * Starts serving on 127.0.0.1 at a free port (once), holding the accounts that the system property
     * gameserver.accounts names, and returns the base URL, e.g. http://127.0.0.1:40123
     */
    @Synchronized
    fun start(): String {
        val running = server ?: MockWebServer().also {
            it.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
            }
            it.start(InetAddress.getByName("127.0.0.1"), 0)
            server = it
            // Accounts to hold from the start, e.g. -Dgameserver.accounts=anna:secret1,ben:secret2
            System.getProperty("gameserver.accounts")?.split(',')?.filter { ':' in it }?.forEach { account ->
                addAccount(account.substringBefore(':').trim(), account.substringAfter(':').trim())
            }
        }
        return "http://127.0.0.1:${running.port}"
    }

    /** Stops serving and forgets every account and session. */
    @Synchronized
    fun stop() {
        sockets.keys.forEach { it.close(1001, "server stopped") }
        runCatching { server?.shutdown() }
        server = null
        sockets.clear()
        sessions.clear()
        accounts.clear()
        groups.clear()
        news = "[]"
    }

    /** Whether an account holds [nickname]. */
    fun hasAccount(nickname: String): Boolean = accounts.values.any { it.nickname.equals(nickname, ignoreCase = true) }

    /** Holds an account with a password, as a registration would; returns its userId. */
    fun addAccount(nickname: String, password: String): String =
        register(mapOf("type" to "Password", "nickname" to nickname, "password" to password))
            .let { (code, body) -> check(code == 201) { body }; (body as Map<*, *>)["userId"] as String }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return reply(400, error("BadRequest", "no request URL"))
        val path = url.encodedPath
        if (request.getHeader("Upgrade").equals("websocket", ignoreCase = true)) {
            val userId = url.queryParameter("SessionId")?.let { sessions[it] }
                ?: return reply(401, error("Unauthorized", "unknown session"))
            return MockResponse().withWebSocketUpgrade(SessionSocket(userId))
        }
        val body = runCatching { parse(request.body.readUtf8()) }.getOrDefault(emptyMap())
        val (code, answer) = when {
            request.method == "POST" && path == "/v1/users" -> register(body)
            request.method == "POST" && path == "/v1/sessions" -> signIn(body)
            request.method == "GET" && path == "/v1/sessions/activeCount" -> 200 to mapOf("activeCount" to sockets.size)
            request.method == "GET" && path == "/master/news.json" -> return MockResponse().setBody(news)
            request.method == "POST" && path.endsWith("/requestNewPassword") -> return MockResponse()
            else -> 404 to error("NotFound", "${request.method} $path")
        }
        return reply(code, answer)
    }

    private fun register(body: Map<String, Any?>): Pair<Int, Any> {
        val type = body["type"] as? String
        val nickname = (body["nickname"] as? String)?.trim().orEmpty()
        val password = body["password"] as? String
        val token = body["token"] as? String
        when {
            type !in setOf("Password", "Facebook", "Google") -> return 400 to error("InvalidRequest", "unknown registration type $type")
            nickname.isEmpty() -> return 400 to error("EmptyNickname", "the nickname is empty")
            type == "Password" && password.isNullOrEmpty() -> return 400 to error("EmptyPassword", "the password is empty")
            type != "Password" && token.isNullOrEmpty() -> return 400 to error("EmptyToken", "the token is empty")
        }
        synchronized(accounts) {
            if (hasAccount(nickname)) {
                return 409 to error("NicknameExists", "the nickname $nickname already exists")
            }
            val userId = UUID.randomUUID().toString()
            val locale = body["locale"] as? String
            val user = mutableMapOf<String, Any?>(
                "userId" to userId,
                "nickname" to nickname,
                "firstName" to ((body["firstName"] as? String) ?: nickname),
                "avatarURL" to body["avatarURL"],
                "locale" to locale,
                "languages" to listOfNotNull(locale?.substringBefore('_')),
                "creationDate" to Instant.now().toString(),
                "client" to body["client"],
            )
            accounts[userId] = Account(userId, password, token, user)
            return 201 to mapOf("userId" to userId, "nickname" to nickname)
        }
    }

    private fun signIn(body: Map<String, Any?>): Pair<Int, Any> {
        val credentials = body["credentials"] as? Map<*, *> ?: return 400 to error("InvalidRequest", "no credentials")
        val account = when (credentials["type"]) {
            "Password" -> {
                val userId = credentials["userId"] as? String
                val nickname = credentials["nickname"] as? String
                accounts.values.firstOrNull {
                    (userId != null && it.userId == userId || nickname != null && it.nickname.equals(nickname, ignoreCase = true)) &&
                        it.password != null && it.password == credentials["password"]
                }
            }
            "FacebookLogin" -> accounts.values.firstOrNull { it.token != null && it.token == credentials["token"] }
            else -> null
        } ?: return 401 to error("AuthenticationError", "wrong credentials")
        val now = Instant.now().toString()
        account.user["lastLoginDate"] = now
        val sessionId = UUID.randomUUID().toString()
        sessions[sessionId] = account.userId
        val session = mapOf("userId" to account.userId, "sessionId" to sessionId, "ttl" to SESSION_TTL_MILLIS, "creationDate" to now)
        return 200 to mapOf("session" to session, "user" to account.user)
    }

    /** The websocket of one signed-in user's session. */
    private class SessionSocket(private val userId: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets[webSocket] = userId
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val command = runCatching { parse(text) }.getOrNull()
            val name = command?.get("name") as? String
            val commandId = command?.get("commandId") as? String
            commandId?.let(receivedCommandIds::add)
            val (eventName, data) = if (command == null || name == null || commandId == null) {
                "Error" to error("InvalidCommand", "unable to read command")
            } else {
                answer(userId, name, command["data"] as? Map<*, *> ?: emptyMap<String, Any?>())
            }
            val event = mapOf(
                "name" to eventName,
                "version" to "1",
                "commandReference" to commandId,
                "correlationId" to UUID.randomUUID().toString(),
                "data" to data,
            )
            webSocket.send(anyAdapter.toJson(event))
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(code, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(webSocket)
        }
    }

    /** The event (name and data) that answers command [name] of [userId]; commands it keeps no data for get an Ack. */
    private fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?> = when (name) {
        "Ping" -> "Pong" to mapOf("payload" to "x".repeat((data["payloadSize"] as? Number)?.toInt() ?: 0))
        "GetUsers" -> {
            val ids = (data["userIds"] as? List<*>).orEmpty().filterIsInstance<String>()
            "Users" to mapOf("users" to ids.mapNotNull { accounts[it]?.user })
        }
        "SearchUsers" -> {
            val text = data["name"] as? String ?: ""
            val limit = (data["limit"] as? Number)?.toInt() ?: Int.MAX_VALUE
            "Users" to mapOf("users" to accounts.values.filter { it.nickname.contains(text, ignoreCase = true) }.take(limit).map { it.user })
        }
        "GetOnlineUserIds" -> {
            val online = sockets.values.toSet()
            val ids = (data["selectors"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().flatMap { selector ->
                when (selector["type"]) {
                    "UserIds" -> (selector["userIds"] as? List<*>).orEmpty().filterIsInstance<String>().filter { it in online }
                    "Strangers" -> online.filter { it != userId }
                    else -> emptyList() // no friendships are kept
                }
            }
            "OnlineUserIds" to mapOf("userIds" to ids.distinct())
        }
        "GetActiveMatchCount" -> "ActiveMatchCount" to mapOf("activeMatchCount" to emptyMap<String, Int>())
        "GetNPCs" -> "NPCs" to mapOf("npcs" to emptyList<Any>())
        "CreateGroup" -> {
            val now = Instant.now().toString()
            val groupId = UUID.randomUUID().toString()
            val group = mapOf(
                "groupId" to groupId, "name" to data["name"], "type" to data["type"], "language" to data["language"],
                "members" to listOf(mapOf("userId" to userId, "entryDate" to now, "role" to "Owner")), "memberCount" to 1,
                "creationDate" to now, "updateDate" to now,
            )
            groups[groupId] = group
            "GroupCreated" to mapOf("group" to group)
        }
        "GetGroups" -> {
            val found = (data["selectors"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().flatMap { selector ->
                when (selector["type"]) {
                    "ForActor" -> groups.values.filter { group -> (group["members"] as List<*>).any { (it as Map<*, *>)["userId"] == userId } }
                    "GroupId" -> listOfNotNull(groups[selector["groupId"]]?.takeIf { it["type"] == selector["groupType"] })
                    else -> emptyList() // no open groups are kept
                }
            }
            "Groups" to mapOf("groups" to found.distinctBy { it["groupId"] })
        }
        // No game packages, matches, holdings, scorings, tournaments, challenges or puzzles are kept: their lists are empty.
        "GetPackageDetails" -> "PackageDetails" to mapOf("packageDetails" to emptyList<Any>())
        "GetMatches" -> "Matches" to mapOf("matches" to emptyList<Any>())
        "GetHoldings" -> "Holdings" to mapOf("holdings" to emptyList<Any>())
        "GetScorings" -> "Scorings" to mapOf("scorings" to emptyList<Any>())
        "GetTournaments" -> "Tournaments" to mapOf("tournaments" to emptyList<Any>())
        "GetChallenges" -> "Challenges" to mapOf("challenges" to emptyList<Any>())
        "GetPuzzles" -> "Puzzles" to mapOf("puzzles" to emptyList<Any>())
        "GetPuzzleProgresses" -> "PuzzleProgresses" to mapOf("progresses" to emptyList<Any>())
        "GetPuzzleGameStatuses" -> "PuzzleGameStatuses" to mapOf("statuses" to emptyList<Any>())
        // Nor match offers, products, asset actions, transactions, chats, messages, voice chats, achievements or their progress;
        // a new account has no mail address, and no hearts are counted.
        "GetMatchOffers" -> "MatchOffers" to mapOf("matchOffers" to emptyList<Any>())
        "GetProducts" -> "Products" to mapOf("products" to emptyList<Any>())
        "GetAssetActions" -> "AssetActions" to mapOf("actions" to emptyList<Any>())
        "GetTransactions" -> "Transactions" to mapOf("transactions" to emptyList<Any>())
        "GetChats" -> "Chats" to mapOf("chats" to emptyList<Any>())
        "GetMessages" -> "Messages" to mapOf("messages" to emptyList<Any>())
        "GetVoiceChats" -> "VoiceChats" to mapOf("voiceChats" to emptyList<Any>())
        "GetAchievements" -> "Achievements" to mapOf("achievements" to emptyList<Any>())
        "GetAchievementProgress" -> "AchievementProgress" to mapOf("achievementProgress" to emptyList<Any>())
        "GetMailAddress" -> "MailAddress" to mapOf("address" to null)
        "GetHeartsCount" -> "HeartsCount" to mapOf("count" to 0)
        "UpdateUser" -> {
            val account = accounts.getValue(userId)
            data.forEach { (key, value) ->
                when (key) {
                    "password" -> account.password = value as? String
                    "userId", "nickname" -> Unit
                    else -> account.user[key as String] = value
                }
            }
            "UserUpdated" to mapOf("user" to account.user)
        }
        else -> "Ack" to null
    }

    /** Reads a JSON object; of a key given twice (the app's credentials name their type twice) the last value counts. */
    @Suppress("UNCHECKED_CAST")
    private fun parse(json: String): Map<String, Any?> = read(JsonReader.of(Buffer().writeUtf8(json))) as Map<String, Any?>

    private fun read(reader: JsonReader): Any? = when (reader.peek()) {
        JsonReader.Token.BEGIN_OBJECT -> LinkedHashMap<String, Any?>().also { map ->
            reader.beginObject()
            while (reader.hasNext()) map[reader.nextName()] = read(reader)
            reader.endObject()
        }
        JsonReader.Token.BEGIN_ARRAY -> ArrayList<Any?>().also { list ->
            reader.beginArray()
            while (reader.hasNext()) list.add(read(reader))
            reader.endArray()
        }
        JsonReader.Token.NUMBER -> reader.nextDouble()
        JsonReader.Token.BOOLEAN -> reader.nextBoolean()
        JsonReader.Token.NULL -> reader.nextNull<Any>()
        else -> reader.nextString()
    }

    private fun error(code: String, message: String) = mapOf("name" to code, "code" to code, "message" to message)

    private fun reply(code: Int, body: Any): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(anyAdapter.toJson(body))

    private const val SESSION_TTL_MILLIS = 24 * 60 * 60 * 1000L
}
