/*
 * Builds groups whose first member is their owner and asks Relationship.valueOf what anna is to
 * ben. It checks which side sent a request, acceptance, blocks winning over friendship, and how
 * long a denied request counts.
 */
package com.obledex.app.core.business.group

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

/** The friendship states that a user's groups give another user, as Relationship.valueOf reads them. */
class RelationshipTest {
	private val anna = "anna"
	private val ben = "ben"

	/**
	 * The owner's id doubles as groupId, and the owner entry always comes before the vararg
	 * members.
	 */
	private fun group(type: GroupType, owner: String, vararg members: Member) =
		Group(groupId = owner, type = type, members = listOf(Member(owner, role = MemberRole.Owner)) + members)

	private fun relationship(vararg groups: Group) = Relationship.valueOf(anna, ben, groups.toList())

	@Test
	fun aRequestIsAskedThenAcceptedOnEitherSide() {
		assertEquals(null, relationship(group(GroupType.Friend, anna)))
		assertTrue(relationship(group(GroupType.Friend, anna, Member(ben, role = MemberRole.Invitee))) is Relationship.FriendRequest)
		assertTrue(relationship(group(GroupType.Friend, ben, Member(anna, role = MemberRole.Invitee))) is Relationship.InverseFriendRequest)
		assertTrue(relationship(group(GroupType.Friend, anna, Member(ben, role = MemberRole.Member))) is Relationship.Friend)
		// A user compared with themself gives Actor even with no groups.
		assertEquals(Relationship.Actor, Relationship.valueOf(anna, anna, emptyList()))
	}

	@Test
	fun aBlockWinsOverFriendshipInEitherDirection() {
		val friends = group(GroupType.Friend, anna, Member(ben, role = MemberRole.Member))
		assertEquals(Relationship.Blocked, relationship(friends, group(GroupType.Blacklist, anna, Member(ben))))
		assertEquals(Relationship.InverseBlocked, relationship(friends, group(GroupType.Blacklist, ben, Member(anna))))
	}

	@Test
	fun aDeniedRequestCountsForThirtyDays() {
		// One day is 86,400,000 ms; as a Long it makes daysAgo * day a Long, since 31 days
		// (2,678,400,000 ms) would overflow an Int.
		val day = 24 * 60 * 60 * 1000L
		fun asked(daysAgo: Int) = group(GroupType.FriendRequest, anna, Member(ben, entryDate = Date(System.currentTimeMillis() - daysAgo * day)))
		// 29 and 31 days fall on either side of the thirty-day limit.
		assertEquals(Relationship.DeniedFriendRequest, relationship(asked(29)))
		assertEquals(null, relationship(asked(31)))
	}
}
