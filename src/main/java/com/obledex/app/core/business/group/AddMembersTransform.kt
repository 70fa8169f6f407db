/*
 * Adds the invitees from a member list to a group, replacing any existing member with the same
 * user id.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.utils.EloClock
import java.util.Date

internal class AddMembersTransform(private val members: List<AddMember>) {
    suspend operator fun invoke(group: Group): Group {
        // Only entries with the Invitee role are kept, and each becomes a Member stamped with the
        // clock's current time.
        val invitees: List<Member> = (members.filter(fun(it: AddMember): Boolean {
            return it.role == MemberRole.Invitee
        })).map<AddMember, Member>(fun(it: AddMember): Member {
            return Member(it.userId, Date(EloClock.currentTimeMillis()))
        })
        // Existing members whose userId matches an invitee are dropped first, so a re-invited user
        // ends up as one entry at the end.
        return group.copy(members = group.members.filterNot(fun(member: Member): Boolean {
            return invitees.any { member.userId == it.userId }
        }) + invitees)
    }
}
