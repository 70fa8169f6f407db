/*
 * Pins the role rules behind a group's screens. It checks which MemberRole may change metadata,
 * remove or promote which other role, and which actions the settings state offers to each user. It
 * also checks how an invitee counts until its role becomes Member. The tests share one private
 * group that holds one member of each role.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.group.MemberAttributes
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.canChangeMetadata
import com.obledex.app.core.business.group.canPromoteTo
import com.obledex.app.core.business.group.canRemove
import com.obledex.app.core.business.group.isMember
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.feature.groups.domain.models.GroupMuting
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rules that a group's screens rest on: what each member role may do (the admin's rights), and
 * an invited user's states until it joins.
 */
class GroupRightsTest {
	/**
	 * One member per role plus an invitee whose attributes name "admin" as the inviter. The id
	 * "stranger" used below is not among the members.
	 */
	private val group = Group(
		groupId = "g1",
		type = GroupType.Private,
		members = listOf(
			Member("owner", role = MemberRole.Owner),
			Member("admin", role = MemberRole.Admin),
			Member("moderator", role = MemberRole.Moderator),
			Member("member", role = MemberRole.Member),
			Member("invitee", role = MemberRole.Invitee, attributes = MemberAttributes(invitedByUser = "admin")),
		),
	)

	@Test
	fun anAdminManagesModeratorsAndBelowButNoAdminOrOwner() {
		// An admin may change metadata and remove any role below its own.
		val admin = MemberRole.Admin
		assertTrue(admin.canChangeMetadata())
		assertTrue(admin.canRemove(MemberRole.Moderator) && admin.canRemove(MemberRole.Member) && admin.canRemove(MemberRole.Invitee))
		// Neither its own rank nor the owner's can be removed by an admin.
		assertFalse(admin.canRemove(MemberRole.Admin) || admin.canRemove(MemberRole.Owner))
		// An admin may raise a member to moderator but not a moderator to admin; only the owner
		// may do the latter.
		assertTrue(admin.canPromoteTo(MemberRole.Member, MemberRole.Moderator))
		assertFalse(admin.canPromoteTo(MemberRole.Moderator, MemberRole.Admin))
		assertTrue(MemberRole.Owner.canPromoteTo(MemberRole.Moderator, MemberRole.Admin))
		// a moderator changes no roles, and nobody makes an invitee a member in its place
		assertFalse(MemberRole.Moderator.canChangeMetadata() || MemberRole.Moderator.canPromoteTo(MemberRole.Member, MemberRole.Moderator))
		// Even the owner cannot turn an invitee into a member, so a member is made only when the
		// invitee joins.
		assertFalse(MemberRole.Owner.canPromoteTo(MemberRole.Invitee, MemberRole.Member))
		// A plain member removes no one, not even an invitee, and neither does the Everyone role.
		assertFalse(MemberRole.Member.canRemove(MemberRole.Invitee) || MemberRole.Everyone.canRemove(MemberRole.Member))
	}

	@Test
	fun theSettingsOfferEachRoleItsOwnActions() {
		// Builds a Loaded settings state for the given user over the shared group, unmuted. The
		// role argument is the user's app-wide role, not the group role.
		fun settings(userId: String, role: UserRole? = null) =
			GroupSettingsViewModel.State.Loaded(User(userId = userId, nickname = userId, role = role), group, GroupMuting.None, null)
		// The triple is admin rights, may leave and may delete. The owner has admin rights and may
		// delete but may not leave, while an admin may leave but not delete.
		with(settings("owner")) { assertEquals(listOf(true, false, true), listOf(isActorAdmin, canLeaveGroup, canDeleteGroup)) }
		with(settings("admin")) { assertEquals(listOf(true, true, false), listOf(isActorAdmin, canLeaveGroup, canDeleteGroup)) }
		// An ordinary member may only leave, and a user outside the group gets none of the three.
		with(settings("member")) { assertEquals(listOf(false, true, false), listOf(isActorAdmin, canLeaveGroup, canDeleteGroup)) }
		with(settings("stranger")) { assertEquals(listOf(false, false, false), listOf(isActorAdmin, canLeaveGroup, canDeleteGroup)) }
		// a team member may delete any group
		assertTrue(settings("stranger", UserRole.TeamMember).canDeleteGroup)
	}

	@Test
	fun anInviteeIsInvitedUntilItJoins() {
		assertTrue(group.isInvited("invitee"))
		// invited returns the invitee's attributes, which name who invited it.
		assertEquals("admin", group.invited("invitee")?.invitedByUser)
		// An invitee is in the member list yet isMember is false for it.
		assertFalse(group.isMember("invitee"))
		assertFalse(group.isInvited("member") || group.isInvited("stranger"))
		// invited gives null for anyone who is not an invitee, including the owner.
		assertNull(group.invited("owner"))
		// Simulates joining by changing only the invitee's role to Member. After that, isMember
		// turns true and isInvited false.
		val joined = group.copy(members = group.members.map { if (it.userId == "invitee") it.copy(role = MemberRole.Member) else it })
		assertTrue(joined.isMember("invitee"))
		assertFalse(joined.isInvited("invitee"))
	}
}
