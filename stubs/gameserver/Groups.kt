/*
 * The game server stand-in's groups part (see GameServer): the groups that users create (state table
 * "groups", by groupId, as core.business.group.Group's JSON fields) and their hearts.
 */
package gameserver

import gameserver.GameServer.table
import java.time.Instant
import java.util.UUID

internal object Groups : Part {
    private val groups get() = table("groups")

    /** The userIds of the members of group [groupId] (empty for a group that isn't held). */
    fun memberIds(groupId: String): List<String> =
        (groups[groupId]?.get("members") as? List<*>).orEmpty().mapNotNull { (it as Map<*, *>)["userId"] as? String }

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "CreateGroup" -> {
            val now = Instant.now().toString()
            val groupId = UUID.randomUUID().toString()
            val group = mutableMapOf(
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
        // no hearts are counted
        "GetHeartsCount" -> "HeartsCount" to mapOf("count" to 0)
        else -> null
    }
}
