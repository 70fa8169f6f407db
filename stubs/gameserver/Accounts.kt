/*
 * The game server stand-in's accounts and users (see GameServer): registration, sign-in, the users
 * as the app reads them, their search and online state, their settings, mail address, suspension
 * (the report itself is Friends') and deletion, the mail service (a password request, a mail address's verification) and
 * the analytics service (bug reports, SDK logs).
 *   POST /v1/users                   registers an account (Password, Facebook or Google)
 *   POST /v1/sessions                signs in (Password by userId or nickname, or with a password
 *                                    request's token once; FacebookLogin by token); a suspended
 *                                    account is answered UserIsSuspended, a deleted one as unknown
 *   GET  /v1/sessions/activeCount    the number of open websockets
 *   POST /v1/requestNewPassword      the mail service: a password request for a mail address
 *   GET  /v1/verifyMailAddress       the mail service: the verification link of a mail (?token=)
 *   POST /v1/error-reports           the analytics service: a bug report or password request, kept
 *   POST /v1/logs/sdk                the analytics service: a game's SDK error logs, kept
 * In place of each mail it would send, the mail service prints the mail's link on stdout
 * ("mail to ADDRESS: LINK"): a password request's link is the app's relogin link, which signs in
 * once with the request's token; a verification link marks the address verified.
 * State: "accounts" (userId to password, token, mail address and the user as the app reads it),
 * "sessions" (sessionId to userId), "passwordRequests" and "mailVerifications" (token to userId),
 * "errorReports", "sdkLogs".
 * Tester's data "accounts": accounts held from the start, each {userId, nickname, password,
 * mailAddress, verified, role, suspendedTillDate, experienceLevel} (all but nickname optional;
 * experienceLevel as UserExperienceLevel names it: Rookie, Newbie or Default).
 */
package gameserver

import com.squareup.moshi.Moshi
import gameserver.GameServer.error
import gameserver.GameServer.reply
import gameserver.GameServer.table
import gameserver.GameServer.testerData
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal object Accounts : Part {

    private val json = Moshi.Builder().build().adapter(Any::class.java)

    private val accounts: MutableMap<String, MutableMap<String, Any?>>
        get() = table("accounts").also { held ->
            testerData("accounts").filterIsInstance<Map<*, *>>().forEach { account ->
                val userId = account["userId"] as? String ?: "tester-${account["nickname"]}"
                if (userId !in held) hold(held, userId, account)
            }
        }

    /** The user of [userId] as the app reads it (core.business.user.User's JSON fields), or null. */
    @Suppress("UNCHECKED_CAST")
    fun user(userId: String): MutableMap<String, Any?>? = accounts[userId]?.get("user") as MutableMap<String, Any?>?

    /** The account that holds [nickname], or null (a deleted account holds none). */
    fun find(nickname: String): MutableMap<String, Any?>? = accounts.values.firstOrNull {
        it["deleted"] != true && (it["user"] as Map<*, *>)["nickname"].toString().equals(nickname, ignoreCase = true)
    }

    override fun serve(request: RecordedRequest, path: String, body: Map<String, Any?>): MockResponse? = when {
        request.method == "POST" && path == "/v1/users" -> register(body).let { (code, answer) -> reply(code, answer) }
        request.method == "POST" && path == "/v1/sessions" -> signIn(body).let { (code, answer) -> reply(code, answer) }
        request.method == "GET" && path == "/v1/sessions/activeCount" -> reply(200, mapOf("activeCount" to GameServer.onlineUserIds().size))
        request.method == "POST" && path == "/v1/requestNewPassword" -> {
            requestPassword(request.requestUrl?.queryParameter("email").orEmpty())
            MockResponse()
        }
        request.method == "GET" && path == "/v1/verifyMailAddress" -> verifyMailAddress(request.requestUrl?.queryParameter("token"))
        request.method == "POST" && path == "/v1/error-reports" -> keep("errorReports", body)
        request.method == "POST" && path == "/v1/logs/sdk" -> keep("sdkLogs", body)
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
        hold(accounts, userId, body + mapOf("nickname" to nickname))
        return 201 to mapOf("userId" to userId, "nickname" to nickname)
    }

    /** Holds the account [userId] made of a registration's or the tester's fields. */
    private fun hold(held: MutableMap<String, MutableMap<String, Any?>>, userId: String, fields: Map<*, *>) {
        val nickname = fields["nickname"].toString()
        val locale = fields["locale"] as? String
        val user = mutableMapOf<String, Any?>(
            "userId" to userId,
            "nickname" to nickname,
            "firstName" to ((fields["firstName"] as? String) ?: nickname),
            "avatarURL" to fields["avatarURL"],
            "locale" to locale,
            "languages" to listOfNotNull(locale?.substringBefore('_')),
            "creationDate" to Instant.now().toString(),
            "client" to fields["client"],
            "role" to fields["role"],
            "suspendedTillDate" to fields["suspendedTillDate"],
            "experienceLevel" to fields["experienceLevel"],
        )
        val mail = (fields["mailAddress"] as? String)?.let { mapOf("address" to it, "verified" to (fields["verified"] == true), "marketingOptIn" to false) }
        held[userId] = mutableMapOf("password" to fields["password"], "token" to fields["token"], "mail" to mail, "user" to user)
    }

    private fun signIn(body: Map<String, Any?>): Pair<Int, Any> {
        val credentials = body["credentials"] as? Map<*, *> ?: return 400 to error("InvalidRequest", "no credentials")
        val (userId, account) = when (credentials["type"]) {
            "Password" -> {
                val userId = credentials["userId"] as? String
                val nickname = credentials["nickname"] as? String
                val password = credentials["password"] as? String
                accounts.entries.firstOrNull { (id, account) ->
                    account["deleted"] != true && (userId != null && id == userId || nickname != null && find(nickname) === account) &&
                        (account["password"] != null && account["password"] == password || spendPasswordRequest(id, password))
                }
            }
            "FacebookLogin" -> accounts.entries.firstOrNull {
                it.value["deleted"] != true && it.value["token"] != null && it.value["token"] == credentials["token"]
            }
            else -> null
        } ?: return 401 to error("AuthenticationError", "wrong credentials")
        val user = user(userId)!!
        val suspendedTill = (user["suspendedTillDate"] as? String)?.let(Instant::parse)
        if (suspendedTill != null && suspendedTill.isAfter(Instant.now())) {
            val suspension = json.toJson(mapOf("userId" to userId, "date" to suspendedTill.toString()))
            return 403 to error("UserIsSuspended", "the account is suspended").plus("data" to suspension)
        }
        Competitions.unlockLanes(userId)
        val now = Instant.now().toString()
        user["lastLoginDate"] = now
        val sessionId = UUID.randomUUID().toString()
        table("sessions")[sessionId] = mutableMapOf("userId" to userId)
        val session = mapOf("userId" to userId, "sessionId" to sessionId, "ttl" to SESSION_TTL_MILLIS, "creationDate" to now)
        return 200 to mapOf("session" to session, "user" to user)
    }

    /** Whether [token] is an unspent password request's token of [userId]; spends it. */
    private fun spendPasswordRequest(userId: String, token: String?): Boolean {
        val request = token?.let { table("passwordRequests")[it] } ?: return false
        if (request["userId"] != userId || request["spent"] == true) return false
        request["spent"] = true
        return true
    }

    /** The mail service's password request: the account that holds [address] gets a mail whose link signs in once. */
    private fun requestPassword(address: String) {
        val userId = accounts.entries.firstOrNull { (_, account) ->
            account["deleted"] != true && ((account["mail"] as? Map<*, *>)?.get("address") as? String).equals(address.trim(), ignoreCase = true)
        }?.key ?: return
        val token = token("$userId:${table("passwordRequests").values.count { it["userId"] == userId }}")
        table("passwordRequests")[token] = mutableMapOf("userId" to userId, "address" to address, "date" to Instant.now().toString())
        mail(address, "elo-games://relogin?id=$userId&pw=$token")
    }

    /** The mail service's verification mail for the mail address of [userId], its link on the server at [baseUrl]. */
    private fun sendVerification(baseUrl: String, userId: String, address: String) {
        val token = token("$userId:$address:${table("mailVerifications").size}")
        table("mailVerifications")[token] = mutableMapOf("userId" to userId, "address" to address)
        mail(address, "$baseUrl/v1/verifyMailAddress?token=$token")
    }

    /** The link of a verification mail, opened: the address is verified and its user told. */
    private fun verifyMailAddress(token: String?): MockResponse {
        val verification = token?.let { table("mailVerifications")[it] }?.takeIf { it["spent"] != true }
            ?: return reply(404, error("NotFound", "unknown token"))
        verification["spent"] = true
        val userId = verification["userId"] as String
        val mail = mailAddress(userId)?.takeIf { it["address"] == verification["address"] } ?: return reply(410, error("Gone", "address changed"))
        mail["verified"] = true
        GameServer.push(userId, "MailAddressUpdated", mapOf("address" to mail))
        return reply(200, mapOf("address" to mail))
    }

    private fun mail(address: String, link: String) = println("mail to $address: $link")

    /**
     * A mail's token, made from what the mail is for and how many went before it, so that the same
     * steps against the same state get the same links (a steps file can open the link that a run
     * printed).
     */
    private fun token(seed: String) = UUID.nameUUIDFromBytes(seed.toByteArray()).toString().replace("-", "").take(TOKEN_LENGTH)

    @Suppress("UNCHECKED_CAST")
    private fun mailAddress(userId: String): MutableMap<String, Any?>? =
        (accounts[userId]?.get("mail") as? Map<String, Any?>)?.toMutableMap()?.also { accounts.getValue(userId)["mail"] = it }

    private fun keep(tableName: String, body: Map<String, Any?>): MockResponse {
        table(tableName)[UUID.randomUUID().toString()] = body.toMutableMap()
        return MockResponse()
    }

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetUsers" -> {
            val ids = (data["userIds"] as? List<*>).orEmpty().filterIsInstance<String>()
            "Users" to mapOf("users" to ids.mapNotNull(::user))
        }
        "SearchUsers" -> {
            val text = data["name"] as? String ?: ""
            val limit = (data["limit"] as? Number)?.toInt() ?: Int.MAX_VALUE
            val found = accounts.filterValues { it["deleted"] != true }.keys.mapNotNull(::user)
                .filter { it["nickname"].toString().contains(text, ignoreCase = true) }
            "Users" to mapOf("users" to found.take(limit))
        }
        "GetOnlineUserIds" -> {
            val online = GameServer.onlineUserIds()
            val ids = (data["selectors"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().flatMap { selector ->
                when (selector["type"]) {
                    "UserIds" -> (selector["userIds"] as? List<*>).orEmpty().filterIsInstance<String>().filter { it in online }
                    "Strangers" -> online.filter { it != userId && it !in Friends.friendIds(userId) }
                    "Friends" -> online.filter { it in Friends.friendIds(userId) }
                    else -> emptyList()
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
        "UpdateUserSettings" -> {
            val user = user(userId)!!
            // the app sends its offers as JSON text (UserSettingsAction.UpdateOffers); the user's settings hold them as an object
            val settings = data.mapValues { (key, value) -> if (key == "offers" && value is String) GameServer.parse(value) else value }
            user["settings"] = ((user["settings"] as? Map<*, *>).orEmpty() + settings).mapKeys { it.key.toString() }
            "UserUpdated" to mapOf("user" to user)
        }
        "SetDataTransferOption" -> {
            val user = user(userId)!!
            user["dataTransferOption"] = data["option"]
            accounts.getValue(userId)["dataTransferContact"] = data["contact"]
            "UserUpdated" to mapOf("user" to user)
        }
        "GetMailAddress" -> "MailAddress" to mapOf("address" to mailAddress(userId))
        "UpdateMailAddress" -> {
            val current = mailAddress(userId)
            val address = if (data.containsKey("address")) (data["address"] as? String)?.trim()?.takeIf { it.isNotEmpty() } else current?.get("address") as? String
            val mail = address?.let {
                mutableMapOf<String, Any?>(
                    "address" to it,
                    "verified" to (current?.get("address") == it && current["verified"] == true),
                    "marketingOptIn" to (data["marketingOptIn"] as? Boolean ?: current?.get("marketingOptIn") ?: false),
                )
            }
            accounts.getValue(userId)["mail"] = mail
            // a new address, or the same one given again unverified (the app's resend), gets a verification mail
            if (mail != null && data.containsKey("address") && mail["verified"] != true) sendVerification(GameServer.start(), userId, address)
            "MailAddressUpdated" to mapOf("address" to mail)
        }
        "SuspendUser" -> {
            val role = user(userId)?.get("role")
            val suspended = (data["userId"] as? String)?.let(::user)
            when {
                role != "TeamMember" && role != "TeamMemberHidden" -> "Error" to error("NotAllowed", "only the team suspends users")
                suspended == null -> "Error" to error("NotFound", "unknown user")
                else -> {
                    suspended["suspendedTillDate"] = Instant.now().plus(SUSPENSION_DAYS, ChronoUnit.DAYS).toString()
                    invalidate(suspended["userId"] as String)
                    // kept as Friends keeps a report
                    Friends.answer(userId, name, data)
                }
            }
        }
        "DeleteUser" -> {
            val account = accounts.getValue(userId)
            val user = user(userId)!!
            account.putAll(mapOf("deleted" to true, "password" to null, "token" to null, "mail" to null))
            user["status"] = "Deleted"
            user["deletionDate"] = Instant.now().toString()
            invalidate(userId)
            "Ack" to null
        }
        else -> null
    }

    /**
     * Ends the sessions of [userId], as the live server does when an account is suspended or deleted:
     * its sessions are forgotten and, once the answer to the current command is out, its open
     * websockets get the error ConnectionInvalidated.
     */
    private fun invalidate(userId: String) {
        table("sessions").values.removeIf { it["userId"] == userId }
        Thread {
            Thread.sleep(INVALIDATION_DELAY_MS)
            synchronized(GameServer) { GameServer.push(userId, "Error", error("ConnectionInvalidated", "the session ended")) }
        }.start()
    }

    private const val SESSION_TTL_MILLIS = 24 * 60 * 60 * 1000L
    private const val SUSPENSION_DAYS = 7L
    private const val INVALIDATION_DELAY_MS = 300L

    /** A token that the app's password rules take as a password (the relogin link's pw). */
    private const val TOKEN_LENGTH = 16
}
