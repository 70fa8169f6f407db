package com.obledex.app.core.business.group

import com.obledex.app.core.utils.EloClock
import com.squareup.moshi.JsonClass
import org.threeten.bp.Instant
import java.util.Date

/**
 * A Friend or Chat group
 *
 * @property groupId unique group ID
 * @property name a name of this group, or some kind of presentation name
 * @property imageURL for pictures if this is a chat group
 * @property type the type of this group: friends group or chat group
 * @property members list of all group members
 * @property memberCount Optional member count.
 * @property creationDate timestamp of group creation
 * @property updateDate timestamp of last update
 * @property description for chat groups
 * @property joinToken token that allows joining the group
 * @property attributes additional, optional attributes of this group.
 * @property language the language used for chat group names.
 */
@JsonClass(generateAdapter = true)
data class Group(
    val groupId: String,
    val name: String? = null,
    val imageURL: String? = null,
    val type: GroupType,
    val members: List<Member> = listOf(),
    val memberCount: Int? = null,
    val creationDate: Date? = null,
    val updateDate: Date? = null,
    val description: String? = null,
    val joinToken: String? = null,
    val attributes: GroupAttributes? = null,
    val language: String? = null,
    /**
     * flags stored as bit-encoded integer:
     * - bit 1: set if this chat group is pinned to the top
     * - bit 2: set if description box is dismissed
     */
    val flags: Int = 0,
) {

    companion object {
        /** the maximum member count of a group. */
        const val MAX_MEMBER_COUNT = 50
    }

    /**
     * Equality covers both type and id, so the same id under two group types gives two distinct
     * keys.
     */
    data class Key(val type: GroupType, val id: String)

    /** A key combining the group type and the group ID */
    val key = Key(type, groupId)

    /**
     * Computed once when the instance is built, from the first member whose role is Owner; null if
     * no member has that role.
     */
    val owner = members.firstOrNull { it.role == MemberRole.Owner }

    fun isFriendsGroup(userId: String): Boolean {
        // A friends group is recognised by its ID matching the user's ID; a chat group with that
        // ID never counts.
        return type == GroupType.Friend && groupId == userId
    }

    val memberUserIds: List<String>
        get() = members.map { it.userId }

    val membersWithoutOwner: List<Member>
        get() = members.filterNot { it.role == MemberRole.Owner }

    val gameIds: Set<String>?
        get() = attributes?.gameIds

    /**
     * The documented "bit 1" is mask 0x01 and "bit 2" is 0x02; for example flags = 3 means pinned
     * and description dismissed.
     */
    val isPinned: Boolean
        get() = (flags and 0x01) != 0

    val isDescriptionDismissed: Boolean
        get() = (flags and 0x02) != 0

    /**
     * @param userId to check
     * @return true if given user id's role is [MemberRole.Invitee]
     */
    fun isInvited(userId: String): Boolean {
        // Only the Invitee role counts, so a user listed as a full member or owner gives false.
        return members.any { it.userId == userId && it.role == MemberRole.Invitee }
    }

    /**
     * Get to know if a member exists with the given id and this member is actually only invited (not a member)
     * @param userId the user to check
     * @return the member object for the user when it is invited. `null` in all other cases.
     */
    fun invited(userId: String): Member? {
        return members.find { it.userId == userId && it.role == MemberRole.Invitee }
    }

    /**
     * Returns whether the given user is currently muted in the chat.
     */
    fun isMuted(userId: String, now: Long = EloClock.currentTimeMillis()): Boolean =
        members.any { it.userId == userId && it.isMuted(now) }

    /**
     * Return a human-readable form of this group for debugging.
     */
    override fun toString(): String = buildString {
        append("$type:$groupId")
        if (name != null) {
            append("[$name]")
        }
        // Counts the loaded members list, not the optional memberCount property.
        append(
            "{memberCount=${members.size}"
        )
        if (creationDate != null) {
            append(",creationDate=${Instant.ofEpochMilli(creationDate.time)}")
        }
        if (updateDate != null) {
            append(",updateDate=${Instant.ofEpochMilli(updateDate.time)}")
        }
        append("}")
    }
}
