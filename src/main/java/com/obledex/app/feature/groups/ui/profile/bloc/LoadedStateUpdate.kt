/*
 * Builds the next profile state from freshly fetched group data: a state that is already Loaded is
 * patched in place, and any other state is replaced by a new Loaded one. Muting is recomputed from
 * the group and the actor's user id on every call.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.business.friends.UserInfos
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.domain.models.GroupMuting

internal class LoadedStateUpdate(
    private val actorRole: MemberRole?,
    private val group: Group,
    private val actor: User,
    private val userInfo: UserInfos,
    private val invitationLink: InvitationLink?,
    private val bloc: GroupProfileBloc,
    private val onlineState: Map<String, OnlineStatus>,
    private val relationships: Map<String, Relationship>
) {

    suspend operator fun invoke(state: GroupProfileState): GroupProfileState {
        // The copy refreshes only role, group, muting, user infos and link, so actor, online
        // status, relationships and member limit stay as first loaded; incoming onlineState and
        // relationships are used only when the state is not Loaded.
        return if (state is GroupProfileState.Loaded) state.copy(
            actorRole = actorRole,
            group = group,
            muting = GroupMuting.valueOf(group, actor.userId),
            userInfos = userInfo,
            invitationLink = invitationLink
        )
        else GroupProfileState.Loaded(
            actor = actor,
            actorRole = actorRole,
            group = group,
            muting = GroupMuting.valueOf(group, actor.userId),
            userInfos = userInfo,
            onlineStatus = onlineState,
            relationships = relationships,
            memberLimit = bloc.configManager.appConfiguration.limits?.groupPrivate ?: 50,
            invitationLink = invitationLink
        )
    }
}
