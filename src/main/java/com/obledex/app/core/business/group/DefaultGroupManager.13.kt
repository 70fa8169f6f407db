package com.obledex.app.core.business.group

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.invoke
import com.squareup.moshi.JsonClass
import java.util.Date
import java.util.Locale

class DefaultGroupManager(
    internal val sessionManager: SessionManager,
    internal val actorManager: ActorManager,
    internal val logger: Logger,
    private val dataDao: ObjectBoxDao,
) : GroupManager {
    override suspend fun muteGroup(groupId: String, groupType: GroupType, datetime: Date) {
        val key = Group.Key(groupType, groupId)
        val userId = actorManager.actorUser().userId

        // Only non-public groups send the mute date to the server. Public groups are muted locally
        // only.
        if (groupType != GroupType.Public) {
            sessionManager
                .invoke<Any>(
                    RemoteGroupApi.updateGroupMemberAttributes(
                        groupId,
                        groupType,
                        mapOf("muteTillDate" to datetime),
                    ),
                )
        }

        updateGroup(key, callback = { group ->
            group.member(userId)
                ?.let { group.updateMember(it.copy(muteTillDate = datetime)) }
                ?: group
        })
    }

    override suspend fun updateGroupFlags(
        groupKey: Group.Key,
        flags: Int,
        operator: GroupFlagOperator,
    ): Group =
        requireNotNull(
            updateGroup(
                groupKey,
                callback = { it.copy(flags = operator.invoke(it.flags, flags)) },
            ),
        )

    override suspend fun setGroupLanguage(groupId: String, groupType: GroupType, language: String?): Group =
        if (groupType != GroupType.Public) {
            val group =
                requireNotNull(getGroups().value?.get(Group.Key(groupType, groupId)))

            updateGroup(group, mapOf("language" to language))
        } else {
            val id = PublicGroupIds.idOf(groupId)
            dataDao.put(id, PublicGroupMeta(id, language))
            updateGroups()
            // The public group key includes the language. When the language is null, the device's
            // default language is used, so the lookup follows the stored setting.
            requireNotNull(
                getGroup(
                    PublicGroupIds.keyOf(
                        id,
                        language ?: Locale.getDefault().language,
                    ),
                ),
            )
        }

    internal fun Group.merge(
        actorUserId: String,
        current: Group?,
    ): Group =
        when (type) {
            GroupType.Beta, GroupType.Private -> mergePrivate(current)
            GroupType.Public -> mergePublic(actorUserId, current)
            else -> this
        }

    private fun Group.mergePublic(
        actorUserId: String,
        current: Group?,
    ): Group =
        current
            ?.let {
                current.member(actorUserId)?.let {
                    logger.debug { "merging actor member of group ${this@mergePublic.getKeyAsString()}" }
                    copy(
                        members = listOf(it),
                        flags = current.flags,
                    )
                } ?: copy(flags = current.flags)
            } ?: copy(flags = 1)

    private fun Group.mergePrivate(
        current: Group?,
    ): Group =
        current
            ?.let {
                copy(
                    // a changed description clears flag bit 2
                    flags = if (description != current.description) {
                        GroupFlagOperator.Clear.invoke(it.flags, 2)
                    } else {
                        it.flags
                    },
                )
            } ?: this

    internal fun Group.updateMember(member: Member): Group {
        val groupUserId = member.userId

        // Removes every entry with the same userId and appends the new member, so it moves to the
        // end of the list.
        return copy(
            members = (members.filter { it.userId != groupUserId }) + member,
        )
    }

    @JsonClass(generateAdapter = true)
    data class PublicGroupMeta(
        val id: String,
        val language: String?,
    )

    @JsonClass(generateAdapter = true)
    data class FriendRequest(
        val timestamp: Long,
    )

    private companion object {
        fun Group.getKeyAsString() = "${type.name}:$groupId"
    }
}
