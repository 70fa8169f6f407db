/*
 * Builds one page of open groups for a user to browse. Open groups in the user's languages are
 * fetched through the session manager, then rooms the user already joins or owns, banned rooms,
 * rooms with blacklisted owners and rooms with 50 or more members are dropped. The user's own open
 * groups from the local group manager are then added back. For any role except Mentor and
 * TeamMember, a user lookup also removes rooms whose owner is suspended or has a deletion date.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.RemoteGroupApi
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.utils.EloClock
import kotlin.reflect.KClass

class ListPublicRoomsUseCase(
    private val sessionManager: SessionManager,
    private val groupManager: GroupManager,
    private val userManager: UserManager,
) {

    suspend operator fun invoke(
        actor: User,
        withActorGroups: Boolean = true,
        offset: Int = 0,
        limit: Int = 20,
    ): PublicRooms {
        // The set puts the default language first and removes any language listed twice.
        val languages = mutableSetOf(actor.defaultLanguage).also { set -> set.addAll(actor.languages) }
        val selector = RemoteGroupApi.GroupSelectorOpenGroups(
            languages = languages,
            limit = limit,
            offset = offset,
        )
        val request = RemoteGroupApi.getGroups(listOf(selector))
        val blacklist = groupManager.blacklist(actor.userId, true)
        val event = sessionManager(request, false, RemoteGroupApi.GroupsData::class)
        // The unchecked cast throws ClassCastException if the event data is not GroupsData.
        val groups = TypedEvent(event, event.data as RemoteGroupApi.GroupsData).data
        val publicGroups = groups.groups
        
        // Load the actor's own open groups
        val actorOpenGroups = if (withActorGroups) {
            groupManager.groups().mapNotNull { (_, group) ->
                val isOpenGroup = group.attributes?.openGroup == true
                val isOwned = group.owner?.userId == actor.userId
                if (isOpenGroup && isOwned) group else null
            }
        } else {
            emptyList()
        }
        
        // The actor's own groups are added after the filters, so they skip the ownership and
        // 50-member checks. Remote copies of actor-owned groups are already removed, so distinctBy
        // keeps the local copy. For example, an owned group with 60 members is still listed.
        val publicRooms = publicGroups
            .asSequence()
            .filterNot { group ->
                group.members.any { it.userId == actor.userId && it.role != MemberRole.Owner }
            }
            .filterNot { group -> group.owner?.userId == actor.userId }
            .filterNot { group -> group.attributes?.bannedGroup == true }
            .filterNot { group -> group.owner?.userId in blacklist }
            .filter { group -> group.members.size < 50 }
            .plus(actorOpenGroups)
            .distinctBy { it.key }
            .toList()
        
        // If actor is mentor or team member, return as is
        if (actor.role == UserRole.Mentor || actor.role == UserRole.TeamMember) {
            // originalSize is the size of the fetched page before filtering, not the number of rooms
            // returned.
            return PublicRooms(
                groups = publicRooms,
                originalSize = publicGroups.size,
            )
        }
        
        // Otherwise, filter out groups owned by suspended/deleted users
        val now = EloClock.currentTimeMillis()
        // Ownerless rooms add no id here, and the check below keeps them.
        val ownerIds = publicRooms.mapNotNull { group -> group.owner?.userId }
        // An owner this lookup does not return never enters blockedOwners, so that owner's rooms
        // stay.
        val owners = userManager.usersByUserId(ownerIds)
        val blockedOwners = owners
            .filter { owner ->
                owner.isSuspended(now) || owner.deletionDate != null
            }
            .mapTo(mutableSetOf()) { owner -> owner.userId }
        
        // This also removes the actor's own groups if the actor is suspended or marked for
        // deletion.
        val filteredPublicRooms = publicRooms.filter { group ->
            val ownerId = group.owner?.userId ?: return@filter true
            ownerId !in blockedOwners
        }
        
        return PublicRooms(
            groups = filteredPublicRooms,
            originalSize = publicGroups.size,
        )
    }

}
