/*
 * The game server stand-in's groups part (see GameServer): the groups that users create and the open
 * groups of the tester's data, their members, invitations and join tokens, and the hearts count.
 *   - Groups: state table "groups", by groupId, as core.business.group.Group's JSON fields (members
 *     with their role, entryDate and attributes: invitedByUser, muteTillDate). The tester's list
 *     "groups" holds groups that only the live server makes (open rooms: attributes.openGroup, and
 *     the Public lobby groups, e.g. "elo-en-lobby"); such a group is copied into the state when a
 *     user changes it. The relationship groups (Friend, Blacklist, ...) are Friends'.
 *   - Rights, as the live server rules them: an Owner manages every role, an Admin Moderators and
 *     below, a Moderator Members and Invitees (inviting, removing, changing a role from and to one
 *     that it manages); Owners and Admins change the group (name, description, picture, language,
 *     attributes, join token); only the Owner (or a team member or mentor) deletes it; every member
 *     but the Owner may leave, and an Invitee may join (make itself a Member) or decline. Anyone may
 *     join an open or Public group, or a group whose join token they hold.
 *   - Each change is answered to its sender and pushed to the group's other members (and to a user
 *     that is invited or removed), with the events that the live server pushes.
 *   - Hearts: GetHeartsCount counts the hearts of the tester's list "hearts" (each {"count": N}),
 *     which only the live server counts.
 * Reports of groups (ReportGroup) are kept in "groupReports".
 */
package gameserver

import gameserver.GameServer.error
import gameserver.GameServer.push
import gameserver.GameServer.table
import gameserver.GameServer.testerData
import java.time.Instant
import java.util.UUID

internal object Groups : Part {
    private val groups get() = table("groups")

    /** The roles that a member of each role manages. */
    private val manages = mapOf(
        "Owner" to setOf("Owner", "Admin", "Moderator", "Member", "Invitee"),
        "Admin" to setOf("Moderator", "Member", "Invitee"),
        "Moderator" to setOf("Member", "Invitee"),
    )

    /** The userIds of the members of group [groupId], Invitees left out (empty for a group that isn't held). */
    fun memberIds(groupId: String): List<String> =
        members(find(groupId).orEmpty()).filter { it["role"] != "Invitee" }.map { it["userId"] as String }

    /** The group [groupId] of the state, else of the tester's data (a copy). */
    private fun find(groupId: Any?): MutableMap<String, Any?>? = groups[groupId]
        ?: testerData("groups").filterIsInstance<Map<String, Any?>>().firstOrNull { it["groupId"] == groupId }?.toMutableMap()

    /** Every group: the state's, and the tester's that the state doesn't hold. */
    private fun all(): List<Map<String, Any?>> =
        groups.values + testerData("groups").filterIsInstance<Map<String, Any?>>().filter { it["groupId"] !in groups }

    @Suppress("UNCHECKED_CAST")
    private fun members(group: Map<String, Any?>): List<Map<String, Any?>> = group["members"] as? List<Map<String, Any?>> ?: emptyList()

    private fun role(group: Map<String, Any?>, userId: String?) = members(group).firstOrNull { it["userId"] == userId }?.get("role") as? String

    private fun isOpen(group: Map<String, Any?>) = group["type"] == "Public" || (group["attributes"] as? Map<*, *>)?.get("openGroup") == true

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? {
        if (name == "CreateGroup") return create(userId, data)
        if (name == "GetGroups") return "Groups" to mapOf("groups" to select(userId, data["selectors"] as? List<*>))
        if (name == "GetHeartsCount") {
            return "HeartsCount" to mapOf("count" to testerData("hearts").sumOf { ((it as? Map<*, *>)?.get("count") as? Number)?.toInt() ?: 0 })
        }
        val byToken = data["joinToken"]?.let { token -> find(all().firstOrNull { it["joinToken"] == token }?.get("groupId")) }
        if (name == "GetGroupByJoinToken") return "Groups" to mapOf("groups" to listOfNotNull(byToken))
        val group = (if (name == "UseGroupJoinToken") byToken else find(data["groupId"])?.takeIf { it["type"] == data["type"] })
        if (name !in commands) return null
        group ?: return "Error" to error("GroupNotFound", "no group ${data["groupId"] ?: data["joinToken"]}")
        val actorRole = role(group, userId)
        val now = Instant.now().toString()
        val answer = when (name) {
            "AddGroupMembers" -> {
                val added = (data["members"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
                if (added.isEmpty()) return "Error" to error("InvalidCommand", "no members")
                val joins = added.singleOrNull()?.let { it["userId"] == userId && it["role"] == "Member" && actorRole == null && isOpen(group) } == true
                for (member in added) {
                    val memberId = member["userId"] as? String
                    when {
                        memberId == null || Accounts.user(memberId) == null -> return "Error" to error("UserNotFound", "no user $memberId")
                        !joins && member["role"] !in manages[actorRole].orEmpty() -> return "Error" to error("Forbidden", "$actorRole may not add a ${member["role"]}")
                        role(group, memberId) != null -> return "Error" to error("AlreadyMember", "$memberId is in the group already")
                        members(group).size >= MAX_MEMBERS -> return "Error" to error("GroupFull", "the group has $MAX_MEMBERS members")
                    }
                }
                val events = added.map { member ->
                    val inviter = if (member["userId"] == userId) emptyMap() else mapOf("invitedByUser" to userId)
                    memberEvent(group, put(group, mapOf("userId" to member["userId"], "entryDate" to now, "role" to member["role"], "attributes" to inviter)))
                }
                events.forEach { tell(group, userId, "GroupMemberAdded", it, (it["member"] as Map<*, *>)["userId"]) }
                // the sender hears of each other member that it added
                events.dropLast(1).forEach { push(userId, "GroupMemberAdded", it) }
                "GroupMemberAdded" to events.lastOrNull()
            }
            "UseGroupJoinToken" -> {
                val member = members(group).firstOrNull { it["userId"] == userId }
                if (member != null && member["role"] != "Invitee") {
                    "GroupMemberAdded" to memberEvent(group, member)
                } else {
                    val event = memberEvent(group, put(group, (member ?: emptyMap()) + mapOf("userId" to userId, "entryDate" to now, "role" to "Member")))
                    tell(group, userId, "GroupMemberAdded", event)
                    "GroupMemberAdded" to event
                }
            }
            "ChangeGroupMemberRole" -> {
                val member = members(group).firstOrNull { it["userId"] == data["userId"] }
                    ?: return "Error" to error("NotFound", "${data["userId"]} is no member of the group")
                val newRole = data["role"] as? String
                val joins = data["userId"] == userId && newRole == "Member" && member["role"] == "Invitee"
                val managed = manages[actorRole].orEmpty()
                if (!joins && (newRole !in managed || member["role"] !in managed || member["role"] == "Invitee" || newRole == "Invitee")) {
                    return "Error" to error("Forbidden", "$actorRole may not make a ${member["role"]} a $newRole")
                }
                val event = memberEvent(group, put(group, member + ("role" to newRole) + (if (joins) mapOf("entryDate" to now) else emptyMap())))
                tell(group, userId, "GroupMemberUpdated", event)
                "GroupMemberUpdated" to event
            }
            "RemoveGroupMember" -> {
                val member = members(group).firstOrNull { it["userId"] == data["userId"] }
                    ?: return "Error" to error("NotFound", "${data["userId"]} is no member of the group")
                val leaves = data["userId"] == userId && actorRole != "Owner"
                if (!leaves && member["role"] !in manages[actorRole].orEmpty()) {
                    return "Error" to error("Forbidden", "$actorRole may not remove a ${member["role"]}")
                }
                val event = memberEvent(group, member)
                tell(group, userId, "GroupMemberRemoved", event, member["userId"])
                group["members"] = members(group) - member
                changed(group)
                "GroupMemberRemoved" to event
            }
            "DeleteGroup" -> {
                if (actorRole != "Owner" && Accounts.user(userId)?.get("role") !in setOf("TeamMember", "Mentor")) {
                    return "Error" to error("Forbidden", "only the owner deletes the group")
                }
                val event = mapOf("groupId" to group["groupId"], "type" to group["type"])
                tell(group, userId, "GroupDeleted", event)
                groups.remove(group["groupId"])
                "GroupDeleted" to event
            }
            "UpdateGroupMemberAttributes" -> {
                val member = members(group).firstOrNull { it["userId"] == userId }
                    ?: return "Error" to error("NotFound", "$userId is no member of the group")
                val attributes = (member["attributes"] as? Map<*, *>).orEmpty() + (data["update"] as? Map<*, *>).orEmpty()
                "GroupMemberUpdated" to memberEvent(group, put(group, member + ("attributes" to attributes)))
            }
            "ReportGroup" -> {
                table("groupReports")[UUID.randomUUID().toString()] = mutableMapOf(
                    "reporterUserId" to userId, "groupId" to group["groupId"], "type" to group["type"],
                    "reason" to data["reason"], "description" to data["description"], "date" to now,
                )
                "Ack" to null
            }
            else -> {
                // the group's own data: UpdateGroup, UpdateGroupAttributes, ResetGroupJoinToken, DeleteGroupJoinToken
                if (actorRole != "Owner" && actorRole != "Admin") return "Error" to error("Forbidden", "only owners and admins change the group")
                when (name) {
                    "UpdateGroup" -> {
                        if (data.containsKey("name") && (data["name"] as? String).isNullOrBlank()) return "Error" to error("InvalidGroupName", "the name is empty")
                        listOf("name", "description", "imageURL", "language").filter(data::containsKey).forEach { group[it] = data[it] }
                    }
                    "UpdateGroupAttributes" -> group["attributes"] = (group["attributes"] as? Map<*, *>).orEmpty() + (data["update"] as? Map<*, *>).orEmpty()
                    "ResetGroupJoinToken" -> group["joinToken"] = UUID.randomUUID().toString()
                    else -> group.remove("joinToken")
                }
                changed(group)
                val event = mapOf("group" to group)
                tell(group, userId, "GroupUpdated", event)
                "GroupUpdated" to event
            }
        }
        return answer
    }

    private val commands = setOf(
        "AddGroupMembers", "UseGroupJoinToken", "ChangeGroupMemberRole", "RemoveGroupMember", "DeleteGroup", "UpdateGroup",
        "UpdateGroupAttributes", "UpdateGroupMemberAttributes", "ResetGroupJoinToken", "DeleteGroupJoinToken", "ReportGroup",
    )

    private const val MAX_MEMBERS = 50

    private fun create(userId: String, data: Map<*, *>): Pair<String, Any?> {
        val name = (data["name"] as? String)?.trim()
        if (name.isNullOrEmpty()) return "Error" to error("InvalidGroupName", "the name is empty")
        val now = Instant.now().toString()
        val groupId = UUID.randomUUID().toString()
        val group = mutableMapOf(
            "groupId" to groupId, "name" to name, "type" to data["type"], "language" to data["language"],
            "members" to listOf(mapOf("userId" to userId, "entryDate" to now, "role" to "Owner")), "memberCount" to 1,
            "creationDate" to now, "updateDate" to now,
        )
        groups[groupId] = group
        return "GroupCreated" to mapOf("group" to group)
    }

    /** The groups that the GetGroups [selectors] pick for [userId]: its own, those it names and may see, the open ones. */
    private fun select(userId: String, selectors: List<*>?): List<Map<String, Any?>> =
        selectors.orEmpty().filterIsInstance<Map<*, *>>().flatMap { selector ->
            when (selector["type"]) {
                "ForActor" -> groups.values.filter { role(it, userId) != null }
                "GroupId" -> listOfNotNull(
                    find(selector["groupId"])?.takeIf { it["type"] == selector["groupType"] && (isOpen(it) || role(it, userId) != null) },
                )
                "OpenGroups" -> {
                    val languages = ((selector["languages"] as? List<*>).orEmpty() + selector["language"]).filterNotNull()
                    val open = all().filter { it["type"] != "Public" && isOpen(it) && (languages.isEmpty() || it["language"] in languages) }
                        .sortedByDescending { it["creationDate"] as? String }
                        .drop((selector["offset"] as? Number)?.toInt() ?: 0)
                    val limit = (selector["limit"] as? Number)?.toInt() ?: 0
                    if (limit > 0) open.take(limit) else open
                }
                else -> emptyList()
            }
        }.distinctBy { it["groupId"] }

    /** Puts [member] into [group] in place of the user's entry (the group joins the state); returns it. */
    private fun put(group: MutableMap<String, Any?>, member: Map<String, Any?>): Map<String, Any?> {
        group["members"] = members(group).filter { it["userId"] != member["userId"] } + member
        changed(group)
        return member
    }

    private fun changed(group: MutableMap<String, Any?>) {
        group["memberCount"] = members(group).size
        group["updateDate"] = Instant.now().toString()
        groups[group["groupId"] as String] = group
    }

    private fun memberEvent(group: Map<String, Any?>, member: Map<String, Any?>) =
        mapOf("groupId" to group["groupId"], "type" to group["type"], "member" to member)

    /** Pushes the event [name] to the group's members (Invitees too) and to [also], [userId] left out. */
    private fun tell(group: Map<String, Any?>, userId: String, name: String, data: Any?, also: Any? = null) {
        (members(group).map { it["userId"] } + also).filterIsInstance<String>().distinct().filter { it != userId }.forEach { push(it, name, data) }
    }
}
