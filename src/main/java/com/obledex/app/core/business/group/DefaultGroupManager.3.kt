package com.obledex.app.core.business.group

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.invoke
import com.obledex.app.core.utils.toMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultGroupManager(
    private val sessionManager: SessionManager,
    private val actorManager: ActorManager,
    private val logger: Logger,
    private val dataDao: ObjectBoxDao,
) : GroupManager {

    private val _groups = mutableMapOf<Group.Key, Group>()
    private val mutex = Mutex()

    // Refreshes the groups of the current user from the server and brings the local store in line.
    private suspend fun updateGroups() {
        val actorUser = actorManager.actorUser()
        val includedGroupIds: Set<String> = publicGroupIds()

        val updateRemoteGroups = try {
            groupsForActor() + sessionManager<RemoteGroupApi.GroupsData>(
                RemoteGroupApi.getGroups(
                    includedGroupIds.map {
                        RemoteGroupApi.GroupSelectorByGroupId(groupId = it, type = GroupType.Public)
                    }
                )
            ).data.groups
        } catch (e: Throwable) {
            // Cancellation is not logged, but ends the update just like any other failure
            if (e !is CancellationException) {
                logger.error(e) { "unable to update groups" }
            }
            return
        }

        val oldGroups = dataDao.run { all<Group>() }.toMap { it.key }
        // Null experience level counts as priority 0, so such users skip the lobby unless they are
        // a team member or mentor.
        val skipLobby = !(actorUser.role in listOf(UserRole.TeamMember, UserRole.Mentor) ||
                (actorUser.experienceLevel?.priority ?: 0) >= UserExperienceLevel.Default.priority)
        val updateGroups = updateRemoteGroups.filter {
            // Non-public groups always pass; public ones only if requested and given a non-blank
            // name.
            it.type != GroupType.Public || (it.groupId in includedGroupIds && !it.name.isNullOrBlank())
        }.filter {
            when (it.getPublicGroupType()) {
                PublicGroupType.Lobby -> !skipLobby
                // The newbie group goes to users who skip the lobby, and always to mentors and
                // team members.
                PublicGroupType.Newbie -> skipLobby || actorUser.role == UserRole.Mentor || actorUser.role == UserRole.TeamMember
                else -> true
            }
        }

        logger.debug { "updateGroups(BE): " + updateGroups.joinToString { it.getKeyAsString() } }

        val removedGroups = oldGroups.filter {
            // Friend-request groups are never removed here, even when the server no longer returns
            // them.
            it.key.type != GroupType.FriendRequest && it.key !in updateGroups.map(Group::key)
        }
        val addedGroups = updateGroups.filter {
            // Groups equal to their stored copy are left out, so unchanged data is not rewritten.
            it != oldGroups[it.key]
        }.map {
            merge(it, actorUser.userId, oldGroups[it.key])
        }
        logger.debug { "removing groups: " + removedGroups.values.joinToString { it.getKeyAsString() } }
        logger.debug { "added / updated groups: " + addedGroups.joinToString { it.getKeyAsString() } }

        // With nothing changed, the lock and store writes are skipped, but friend requests are
        // still refreshed.
        if (removedGroups.isEmpty() && addedGroups.isEmpty()) {
            updateFriendRequests(actorUser.userId)

            return
        }

        mutex.withLock {
            dataDao.run {
                removeAll(removedGroups.values.map { it.getKeyAsString() })
                putAll(addedGroups.associateBy { it.getKeyAsString() })
            }

            removedGroups.forEach {
                _groups.remove(it.key)
            }

            addedGroups.forEach {
                _groups[it.key] = it
            }

            // Publish a copy, so later edits to the cache do not change the emitted value.
            groups.value = _groups.toMap()
        }

        updateFriendRequests(actorUser.userId)
    }

}
