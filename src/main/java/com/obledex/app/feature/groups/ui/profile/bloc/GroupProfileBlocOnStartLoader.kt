/*
 * Loads a group profile: a null group yields the Error state; otherwise it gathers the actor's
 * role, member names, online status, an invitation link and relationships, publishes them through
 * LoadedStateUpdate, then keeps the loaded state's online status in step with later changes.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.member
import com.obledex.app.core.business.group.relationship

import kotlinx.coroutines.flow.dropWhile

internal suspend fun GroupProfileBloc.loadGroup(group: Group?) {
    if (group == null) {
        updateState { GroupProfileState.Error }
        return
    }

    val actor = application.actorManager.actorUser()
    val member = group.member(actor.userId)
    val role = member?.role

    val memberIds = group.memberUserIds.toSet()

    val userNames = userInfoLoader(
        actor.userId,
        memberIds
    )

    // Read once here; later changes arrive through the collection at the end, which compares
    // against this snapshot.
    val onlineUsers = application.onlineStatusManager.onlineStatus.value

    // A link is built only when the group has a join token, though the token itself isn't passed
    // on.
    val link = group.joinToken?.let {
        application.invitation.createInvitationLink(
            group.key,
            null,
            null
        )
    }

    // Members with no relationship to the actor are left out of the map.
    val relationships = memberIds
        .mapNotNull { userId ->
            application.groupManager
                .relationship(actor.userId, userId)
                ?.let { userId to it }
        }
        .toMap()

    updateState(
        LoadedStateUpdate(
            actorRole = role,
            group = group,
            actor = actor,
            userInfo = userNames,
            invitationLink = link,
            bloc = this,
            onlineState = onlineUsers,
            relationships = relationships
        )::invoke
    )

    // Leading values equal to the snapshot already shown are skipped, so the current status isn't
    // applied twice. This suspends for as long as the flow emits.
    application.onlineStatusManager.onlineStatus
        .dropWhile { it == onlineUsers }
        .collect { value ->
            updateState { state -> (state as? GroupProfileState.Loaded)?.copy(onlineStatus = value) }
        }
}
