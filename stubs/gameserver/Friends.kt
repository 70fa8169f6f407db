/*
 * The game server stand-in's part for friends, profiles' extras and achievements (see GameServer);
 * the chats themselves, of users, groups and matches, are Chats'.
 *   - Each user's own groups of relationships (types Friend, Blacklist, FriendRequest and
 *     RecentOpponent, groupId = the owner's userId), state table "personalGroups" by "Type:userId",
 *     made on first use with the owner as its member. A friendship is asked by adding the other user
 *     as Invitee to one's Friend group, accepted by the invitee making itself a Member (the asker
 *     then becomes a Member of the invitee's Friend group too) and ended by removing each side; a
 *     block (BlockUser) adds the user to the blocker's Blacklist. The group commands of these types
 *     are answered here, GetGroups together with the other groups (Groups'); each change is pushed
 *     to the other user, as the live server does.
 *   - Reports of users (ReportUser, SuspendUser): "reports".
 *   - Invitations: a user whose invitedBy names an inviter is listed in the inviter's invitedUserIds.
 *   - Images (CreateImage, the PUT of the image to its uploadURL, ImageUpdated a moment after its
 *     answer, and the image served at its url): "images".
 *   - Achievements: the tester's list "achievementProgress" holds the progress that the live server
 *     would count for a user (nickname, name, origin, progress, and the level that it reaches); it
 *     is the user's pending progress (GetAchievementProgress) until consumed
 *     (ConsumeAchievementProgress), which adds it to the user's achievement ("achievements", read by
 *     GetAchievements).
 */
package gameserver

import gameserver.GameServer.error
import gameserver.GameServer.reply
import gameserver.GameServer.table
import gameserver.GameServer.testerData
import java.time.Instant
import java.util.Base64
import java.util.UUID
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

internal object Friends : Part {
    private val personal get() = table("personalGroups")
    private val personalTypes = setOf("Friend", "Blacklist", "FriendRequest", "RecentOpponent")

    /** The group of [type] that [ownerId] owns, made on first use with its owner as member. */
    fun personalGroup(type: String, ownerId: String): MutableMap<String, Any?> = personal.getOrPut("$type:$ownerId") {
        val now = Instant.now().toString()
        mutableMapOf(
            "groupId" to ownerId, "type" to type, "members" to listOf(member(ownerId, "Owner", now)),
            "memberCount" to 1, "creationDate" to now, "updateDate" to now,
        )
    }

    /** The userIds of [userId]'s friends (the Members of its Friend group). */
    fun friendIds(userId: String): List<String> =
        members(personalGroup("Friend", userId)).filter { it["role"] == "Member" }.map { it["userId"] as String }

    /** Whether either user has the other on its Blacklist. */
    fun blocked(userId: String, otherId: String): Boolean =
        memberOf(personalGroup("Blacklist", userId), otherId) != null || memberOf(personalGroup("Blacklist", otherId), userId) != null

    private fun member(userId: String, role: String, entryDate: String = Instant.now().toString()): Map<String, Any?> =
        mapOf("userId" to userId, "entryDate" to entryDate, "role" to role)

    @Suppress("UNCHECKED_CAST")
    private fun members(group: Map<String, Any?>): List<Map<String, Any?>> = group["members"] as List<Map<String, Any?>>

    private fun memberOf(group: Map<String, Any?>, userId: String) = members(group).firstOrNull { it["userId"] == userId }

    /** Puts [member] into [group] (in place of the user's entry, if any). */
    private fun putMember(group: MutableMap<String, Any?>, member: Map<String, Any?>) {
        group["members"] = members(group).filter { it["userId"] != member["userId"] } + member
        group["memberCount"] = members(group).size
        group["updateDate"] = Instant.now().toString()
    }

    private fun memberEvent(group: Map<String, Any?>, member: Map<String, Any?>) =
        mapOf("groupId" to group["groupId"], "type" to group["type"], "member" to member)

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? {
        noteInvitation(userId)
        val type = data["type"] as? String
        return when {
            name == "GetGroups" -> "Groups" to mapOf("groups" to groups(userId, data))
            name in setOf("AddGroupMembers", "ChangeGroupMemberRole", "RemoveGroupMember") && type in personalTypes ->
                changeGroup(userId, name, data, personal["$type:${data["groupId"]}"] ?: personalGroup(type!!, data["groupId"] as String))
            name == "BlockUser" -> {
                val blocked = data["userId"] as? String
                if (blocked == null || Accounts.user(blocked) == null || blocked == userId) return "Error" to error("UserNotFound", "no user $blocked")
                val blacklist = personalGroup("Blacklist", userId)
                val member = member(blocked, "Member")
                putMember(blacklist, member)
                GameServer.push(userId, "GroupMemberAdded", memberEvent(blacklist, member))
                "Ack" to null
            }
            name == "ReportUser" || name == "SuspendUser" -> {
                val id = UUID.randomUUID().toString()
                table("reports")[id] = mutableMapOf(
                    "reporterUserId" to userId, "userId" to data["userId"], "reason" to data["reason"],
                    "description" to data["description"], "suspend" to (name == "SuspendUser"), "date" to Instant.now().toString(),
                )
                "Ack" to null
            }
            name == "CreateImage" -> {
                val imageId = UUID.randomUUID().toString()
                val image = mutableMapOf<String, Any?>(
                    "imageId" to imageId, "type" to data["type"], "userId" to userId, "creationDate" to Instant.now().toString(),
                    "state" to "WaitingForUpload", "contentType" to data["contentType"],
                    "uploadURL" to "${GameServer.start()}/v1/images/$imageId/upload", "url" to null,
                )
                table("images")[imageId] = image
                "ImageCreated" to mapOf("image" to image)
            }
            name == "GetAchievementProgress" -> "AchievementProgress" to mapOf("achievementProgress" to pendingProgress(userId).map { it - "level" })
            name == "GetAchievements" -> "Achievements" to mapOf("achievements" to achievements(userId, data))
            name == "ConsumeAchievementProgress" -> consume(userId, data)
            else -> null
        }
    }

    /** The groups that GetGroups selects: the relationship groups here, the others from Groups. */
    private fun groups(userId: String, data: Map<*, *>): List<Any?> {
        val own = (data["selectors"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().flatMap { selector ->
            when (selector["type"]) {
                "ForActor" -> personalTypes.map { personalGroup(it, userId) } + personal.values.filter { group ->
                    val role = memberOf(group, userId)?.get("role")
                    group["groupId"] != userId && (group["type"] == "Friend" && role == "Invitee" || group["type"] == "Blacklist" && role != null)
                }
                "GroupId" -> {
                    val ownerId = selector["groupId"] as? String
                    if (selector["groupType"] in personalTypes && ownerId != null && Accounts.user(ownerId) != null) {
                        listOf(personalGroup(selector["groupType"] as String, ownerId))
                    } else {
                        emptyList()
                    }
                }
                else -> emptyList()
            }
        }
        val others = (Groups.answer(userId, "GetGroups", data)?.second as? Map<*, *>)?.get("groups") as? List<*>
        return own.distinctBy { "${it["type"]}:${it["groupId"]}" } + others.orEmpty()
    }

    /**
     * Adds, changes or removes a member of a relationship group. Its owner may do each; another
     * user may only accept its own invitation (Invitee to Member) and remove itself.
     */
    private fun changeGroup(userId: String, name: String, data: Map<*, *>, group: MutableMap<String, Any?>): Pair<String, Any?> {
        val ownerId = group["groupId"] as String
        val targets = when (name) {
            "AddGroupMembers" -> (data["members"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
            else -> listOf(data)
        }
        if (targets.isEmpty()) return "Error" to error("InvalidCommand", "no members")
        var answer: Pair<String, Any?> = "Error" to error("InvalidCommand", "no members")
        for (target in targets) {
            val targetId = target["userId"] as? String
            val current = targetId?.let { memberOf(group, it) }
            val role = target["role"] as? String
            answer = when {
                targetId == null || Accounts.user(targetId) == null -> return "Error" to error("UserNotFound", "no user $targetId")
                name == "AddGroupMembers" -> {
                    if (userId != ownerId) return "Error" to error("Forbidden", "only the owner adds members")
                    if (targetId == ownerId) return "Error" to error("InvalidCommand", "the owner is a member already")
                    if (group["type"] == "Friend" && blocked(ownerId, targetId)) return "Error" to error("Blocked", "the user is blocked")
                    val member = member(targetId, role ?: "Member")
                    putMember(group, member)
                    if (group["type"] == "Friend") GameServer.push(targetId, "GroupMemberAdded", memberEvent(group, member))
                    "GroupMemberAdded" to memberEvent(group, member)
                }
                current == null -> return "Error" to error("NotFound", "$targetId is no member of the group")
                name == "ChangeGroupMemberRole" -> {
                    val accepts = targetId == userId && current["role"] == "Invitee" && role == "Member"
                    if (userId != ownerId && !accepts || role == null) return "Error" to error("Forbidden", "the role can't be changed")
                    val member = current + ("role" to role)
                    putMember(group, member)
                    if (group["type"] == "Friend" && role == "Member") {
                        // friendship is kept both ways: the owner becomes a friend of the member too
                        val inverse = personalGroup("Friend", targetId)
                        val owner = member(ownerId, "Member")
                        putMember(inverse, owner)
                        GameServer.push(targetId, "GroupMemberAdded", memberEvent(inverse, owner))
                    }
                    if (userId != ownerId) GameServer.push(ownerId, "GroupMemberUpdated", memberEvent(group, member))
                    "GroupMemberUpdated" to memberEvent(group, member)
                }
                else -> {
                    if (userId != ownerId && targetId != userId || targetId == ownerId) return "Error" to error("Forbidden", "the member can't be removed")
                    group["members"] = members(group).filter { it["userId"] != targetId }
                    group["memberCount"] = members(group).size
                    group["updateDate"] = Instant.now().toString()
                    listOf(ownerId, targetId).filter { it != userId }.forEach { GameServer.push(it, "GroupMemberRemoved", memberEvent(group, current)) }
                    "GroupMemberRemoved" to memberEvent(group, current)
                }
            }
        }
        return answer
    }

    /** Lists [userId] in the invitedUserIds of the user that invited it (its invitedBy). */
    private fun noteInvitation(userId: String) {
        val inviter = Accounts.user(userId)?.get("invitedBy") as? String ?: return
        val inviterUser = Accounts.user(inviter) ?: return
        val invited = (inviterUser["invitedUserIds"] as? List<*>).orEmpty()
        if (userId !in invited) inviterUser["invitedUserIds"] = invited + userId
    }

    override fun serve(request: RecordedRequest, path: String, body: Map<String, Any?>): MockResponse? {
        val imageId = path.removePrefix("/v1/images/").substringBefore('/')
        val image = table("images")[imageId]?.takeIf { path.startsWith("/v1/images/") } ?: return null
        return when {
            request.method == "PUT" && path.endsWith("/upload") -> {
                image["data"] = Base64.getEncoder().encodeToString(request.body.readByteArray())
                image["state"] = "Ready"
                image["url"] = "${GameServer.start()}/v1/images/$imageId"
                // The live server processes an upload after answering it; the app listens for the image's
                // ImageUpdated only once the PUT is answered, so it is told a moment later.
                val updated = mapOf("image" to image - "data")
                Thread {
                    Thread.sleep(PROCESSING_DELAY_MS)
                    synchronized(GameServer) { GameServer.push(image["userId"] as String, "ImageUpdated", updated) }
                }.start()
                MockResponse()
            }
            request.method == "GET" && image["data"] != null -> MockResponse()
                .setHeader("Content-Type", image["contentType"] ?: "image/png")
                .setBody(Buffer().write(Base64.getDecoder().decode(image["data"] as String)))
            else -> reply(404, error("NotFound", path))
        }
    }

    // achievements

    /** The tester's progress of [userId] that it hasn't consumed yet. */
    private fun pendingProgress(userId: String): List<Map<String, Any?>> {
        val nickname = Accounts.user(userId)?.get("nickname") ?: return emptyList()
        val consumed = table("achievementProgressConsumed")
        return testerData("achievementProgress").filterIsInstance<Map<*, *>>()
            .filter { it["nickname"].toString().equals(nickname.toString(), ignoreCase = true) }
            .map { progress ->
                val id = "$userId:${progress["id"] ?: "${progress["origin"]}:${progress["name"]}:${progress["progress"]}"}"
                mapOf("id" to id, "name" to progress["name"], "origin" to progress["origin"], "progress" to progress["progress"], "level" to progress["level"])
            }
            .filter { it["id"] !in consumed }
    }

    private fun achievements(userId: String, data: Map<*, *>): List<Any?> {
        val all = table("achievements").values
        return (data["queries"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().flatMap { query ->
            when (query["type"]) {
                "ByUser" -> all.filter {
                    it["userId"] == query["userId"] &&
                        (query["origin"] == null || it["origin"] == query["origin"]) && (query["name"] == null || it["name"] == query["name"])
                }
                "LastByUser" -> all.filter { it["userId"] == query["userId"] }.sortedByDescending { it["timestamp"] as String }
                    .take((query["limit"] as? Number)?.toInt() ?: 1)
                "ByIds" -> (query["ids"] as? List<*>).orEmpty().mapNotNull { table("achievements")[it] }
                else -> emptyList()
            }
        }.distinctBy { it["id"] }
    }

    private fun consume(userId: String, data: Map<*, *>): Pair<String, Any?> {
        val ids = (data["progressIds"] as? List<*>).orEmpty()
        val progresses = pendingProgress(userId).filter { it["id"] in ids }
        val reached = progresses.map { progress ->
            table("achievementProgressConsumed")[progress["id"] as String] = mutableMapOf("userId" to userId)
            val id = "$userId:${progress["origin"]}:${progress["name"]}"
            val achievement = table("achievements").getOrPut(id) {
                mutableMapOf("id" to id, "userId" to userId, "name" to progress["name"], "origin" to progress["origin"], "progress" to 0, "level" to 0)
            }
            val value = ((achievement["progress"] as? Number)?.toInt() ?: 0) + ((progress["progress"] as? Number)?.toInt() ?: 0)
            val level = maxOf((progress["level"] as? Number)?.toInt() ?: 0, (achievement["level"] as? Number)?.toInt() ?: 0)
            val now = Instant.now().toString()
            if (level > ((achievement["level"] as? Number)?.toInt() ?: 0)) achievement["levelReached"] = now
            achievement.putAll(mapOf("progress" to value, "level" to level, "timestamp" to now))
            achievement
        }
        return "AchievementProgressConsumed" to mapOf("achievements" to reached, "achievementProgress" to progresses.map { it - "level" })
    }

    private const val PROCESSING_DELAY_MS = 500L
}
