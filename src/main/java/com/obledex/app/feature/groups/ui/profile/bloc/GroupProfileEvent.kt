/*
 * Declares every event the group profile bloc accepts: a generic state-transform event, plus
 * member actions keyed by user id, muting, inviting, and resetting the invitation link.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.feature.groups.domain.models.GroupMuting

sealed class GroupProfileEvent {
	/**
	 * Carries a suspend function that receives the current state and returns a new one or null.
	 */
	data class UpdateState(
		override val callback: suspend (GroupProfileState) -> GroupProfileState?
	) : GroupProfileEvent(), UpdateStateEvent<GroupProfileState>

	data class MuteGroup(val muting: GroupMuting) : GroupProfileEvent()

	data class GotoUserProfile(val userId: String) : GroupProfileEvent()

	data class PlayWith(val userId: String) : GroupProfileEvent()

	data class GotoChat(val userId: String) : GroupProfileEvent()

	data class RemoveMember(val userId: String) : GroupProfileEvent()

	/**
	 * Has no payload, so it is a singleton object.
	 */
	data object InviteMember : GroupProfileEvent()

	data class ChangeMemberRole(val userId: String, val memberRole: MemberRole) : GroupProfileEvent()

	data object ResetInvitationLink : GroupProfileEvent()
}
