/*
 * The game server stand-in's accounts and users (see GameServer): registration, sign-in, the users
 * as the app reads them, their search and online state, and the account's mail address.
 *   POST /v1/users                registers an account (Password, Facebook or Google)
 *   POST /v1/sessions             signs in (Password by userId or nickname, FacebookLogin by token)
 *   GET  /v1/sessions/activeCount the number of open websockets
 *   POST .../requestNewPassword   a password mail request, accepted
 * State: "accounts" (userId to password, token and the user as the app reads it), "sessions"
 * (sessionId to userId).
 */
package gameserver

import gameserver.GameServer.error
import gameserver.GameServer.reply
import gameserver.GameServer.table
import java.time.Instant
import java.util.UUID
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal object Accounts : Part {

    private val accounts get() = table("accounts")

    /** The user of [userId] as the app reads it (core.business.user.User's JSON fields), or null. */
    @Suppress("UNCHECKED_CAST")
    fun user(userId: String): MutableMap<String, Any?>? = accounts[userId]?.get("user") as MutableMap<String, Any?>?

    /** The account that holds [nickname], or null. */
    fun find(nickname: String): MutableMap<String, Any?>? =
        accounts.values.firstOrNull { (it["user"] as Map<*, *>)["nickname"].toString().equals(nickname, ignoreCase = true) }

    override fun serve(request: RecordedRequest, path: String, body: Map<String, Any?>): MockResponse? = when {
        request.method == "POST" && path == "/v1/users" -> register(body).let { (code, answer) -> reply(code, answer) }
        request.method == "POST" && path == "/v1/sessions" -> signIn(body).let { (code, answer) -> reply(code, answer) }
        request.method == "GET" && path == "/v1/sessions/activeCount" -> reply(200, mapOf("activeCount" to GameServer.onlineUserIds().size))
        request.method == "POST" && path.endsWith("/requestNewPassword") -> MockResponse()
        else -> null
    }

    fun register(body: Map<String, Any?>): Pair<Int, Any> {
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
        if (find(nickname) != null) {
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
        accounts[userId] = mutableMapOf("password" to password, "token" to token, "user" to user)
        return 201 to mapOf("userId" to userId, "nickname" to nickname)
    }

    private fun signIn(body: Map<String, Any?>): Pair<Int, Any> {
        val credentials = body["credentials"] as? Map<*, *> ?: return 400 to error("InvalidRequest", "no credentials")
        val (userId, account) = when (credentials["type"]) {
            "Password" -> {
                val userId = credentials["userId"] as? String
                val nickname = credentials["nickname"] as? String
                accounts.entries.firstOrNull { (id, account) ->
                    (userId != null && id == userId || nickname != null && find(nickname) === account) &&
                        account["password"] != null && account["password"] == credentials["password"]
                }
            }
            "FacebookLogin" -> accounts.entries.firstOrNull { it.value["token"] != null && it.value["token"] == credentials["token"] }
            else -> null
        } ?: return 401 to error("AuthenticationError", "wrong credentials")
        val now = Instant.now().toString()
        val user = user(userId)!!
        user["lastLoginDate"] = now
        val sessionId = UUID.randomUUID().toString()
        table("sessions")[sessionId] = mutableMapOf("userId" to userId)
        val session = mapOf("userId" to userId, "sessionId" to sessionId, "ttl" to SESSION_TTL_MILLIS, "creationDate" to now)
        return 200 to mapOf("session" to session, "user" to user)
    }

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetUsers" -> {
            val ids = (data["userIds"] as? List<*>).orEmpty().filterIsInstance<String>()
            "Users" to mapOf("users" to ids.mapNotNull(::user))
        }
        "SearchUsers" -> {
            val text = data["name"] as? String ?: ""
            val limit = (data["limit"] as? Number)?.toInt() ?: Int.MAX_VALUE
            val found = accounts.keys.mapNotNull(::user).filter { it["nickname"].toString().contains(text, ignoreCase = true) }
            "Users" to mapOf("users" to found.take(limit))
        }
        "GetOnlineUserIds" -> {
            val online = GameServer.onlineUserIds()
            val ids = (data["selectors"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().flatMap { selector ->
                when (selector["type"]) {
                    "UserIds" -> (selector["userIds"] as? List<*>).orEmpty().filterIsInstance<String>().filter { it in online }
                    "Strangers" -> online.filter { it != userId }
                    else -> emptyList() // no friendships are kept
                }
            }
            "OnlineUserIds" to mapOf("userIds" to ids.distinct())
        }
        "UpdateUser" -> {
            val account = accounts.getValue(userId)
            val user = user(userId)!!
            data.forEach { (key, value) ->
                when (key) {
                    "password" -> account["password"] = value as? String
                    "userId", "nickname" -> Unit
                    else -> user[key as String] = value
                }
            }
            "UserUpdated" to mapOf("user" to user)
        }
        // a new account has no mail address
        "GetMailAddress" -> "MailAddress" to mapOf("address" to null)
        else -> null
    }

    private const val SESSION_TTL_MILLIS = 24 * 60 * 60 * 1000L
}
