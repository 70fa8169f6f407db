/*
 * Works out how one user stands toward another from a collection of groups, testing cases in a
 * fixed priority: the same user, a block either way, an invitation into the user's friend group,
 * the actor's friend entry, a recent friend request, then recent opponents or private-group
 * invitations. The single-user valueOf returns the first case that matches, so reordering the
 * checks changes the result when several apply. The map-returning valueOf runs that check for each
 * id and keeps only users with a result.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.utils.EloClock
import kotlin.time.DurationUnit
import kotlin.time.toDuration

sealed class Relationship {
    /**
     * For cases that carry one, member is the matching membership entry; the object cases carry
     * none.
     */
    abstract val member: Member?

    object Actor : Relationship() {
        override val member: Member? = null
    }

    data class Friend(override val member: Member) : Relationship()

    data class InverseFriendRequest(override val member: Member) : Relationship()

    data class FriendRequest(override val member: Member) : Relationship()

    object DeniedFriendRequest : Relationship() {
        override val member: Member? = null
    }

    object Blocked : Relationship() {
        override val member: Member? = null
    }

    object InverseBlocked : Relationship() {
        override val member: Member? = null
    }

    data class RecentlyMet(
        val group: Group,
        override val member: Member,
    ) : Relationship()

    companion object {

        fun valueOf(
            actorUserId: String,
            userId: String,
            groups: Collection<Group>,
        ): Relationship? {
            if (actorUserId == userId) {
                return Actor
            }

            // The actor's blacklist contains the user
            if (groups.firstOrNull {
                    it.type == GroupType.Blacklist &&
                            it.groupId == actorUserId
                }?.members?.any { member -> member.userId == userId } == true
            ) {
                return Blocked
            }

            // The user's blacklist contains the actor
            if (groups.firstOrNull {
                    it.type == GroupType.Blacklist &&
                            it.groupId == userId
                }?.members?.any { member -> member.userId == actorUserId } == true
            ) {
                return InverseBlocked
            }

            // The actor is invited into the user's friend group
            groups.firstOrNull {
                // Only the first Friend group whose id is the user's id is searched, even if the
                // collection holds more than one.
                it.groupId == userId &&
                        it.type == GroupType.Friend
            }?.members?.firstOrNull { member ->
                member.userId == actorUserId &&
                        member.role == MemberRole.Invitee
            }?.let { member ->
                return InverseFriendRequest(member)
            }

            // The user's entry in the actor's friend group
            val friendMember = groups.firstOrNull {
                it.groupId == actorUserId &&
                        it.type == GroupType.Friend
            }?.members?.firstOrNull { member ->
                member.userId == userId
            }
            // A user found here with a role other than Invitee or Member falls through to the
            // later checks.
            if (friendMember != null) {
                if (friendMember.role == MemberRole.Invitee) {
                    return FriendRequest(friendMember)
                }
                if (friendMember.role == MemberRole.Member) {
                    return Friend(friendMember)
                }
            }

            // A friend request to the user within the last 30 days
            if (groups.isNotEmpty() && groups.any { group1 ->
                    group1.groupId == actorUserId &&
                            group1.type == GroupType.FriendRequest &&
                            group1.members.orEmpty().any { member ->
                                member.userId == userId &&
                                        (member.entryDate?.time ?: 0L).let { timeMillis ->
                                            (EloClock.currentTimeMillis() - timeMillis)
                                                .toDuration(DurationUnit.MILLISECONDS)
                                                .inWholeDays <= 30
                                        }
                            }
                }
            ) {
                // Reached when a FriendRequest group owned by the actor lists the user with an
                // entry no more than 30 whole days old; a missing entry date counts as time 0 and
                // so is treated as very old. Example: an entry made 30 days and 23 hours ago has
                // inWholeDays 30 and still matches.
                return DeniedFriendRequest
            }

            // Groups are scanned in collection order, and each is tried as a recent opponent list
            // before a private invitation, so the first hit wins.
            for (group in groups) {
                recentOpponent(group, actorUserId, userId)?.let { return it }
                privateGroupInvitation(group, actorUserId, userId)?.let { return it }
            }

            return null
        }

        private fun recentOpponent(
            group: Group,
            actorUserId: String,
            userId: String,
        ): RecentlyMet? {
            // Only the actor's own RecentOpponent group counts, and the user must appear among its
            // members.
            if (
                group.type != GroupType.RecentOpponent ||
                group.groupId != actorUserId
            )
                return null

            return group.members?.find { member ->
                member.userId == userId
            }?.let { member ->
                RecentlyMet(
                    group = group,
                    member = member,
                )
            }
        }


        private fun privateGroupInvitation(
            group: Group,
            actorUserId: String,
            userId: String,
        ): RecentlyMet? {
            if (
                group.type != GroupType.Private
            )
                return null

            // Matches when the actor is an Invitee in any private group and the user is recorded
            // as the inviter; the returned member is the actor's entry, not the user's.
            return group.members?.find { member ->
                member.userId == actorUserId &&
                        member.role == MemberRole.Invitee &&
                        member.attributes?.invitedByUser == userId
            }?.let { member ->
                RecentlyMet(
                    group = group,
                    member = member,
                )
            }
        }

        fun valueOf(
            actorUserId: String,
            userIds: Collection<String>,
            groups: Collection<Group>,
        ): Map<String, Relationship> {
            // Users whose single-user check gives null are left out of the map, and a repeated id
            // in userIds yields a single entry.
            return userIds.mapNotNull {
                valueOf(
                    actorUserId = actorUserId,
                    userId = it,
                    groups = groups,
                )?.run {
                    it to this
                }
            }.toMap()
        }
    }
}
