/*
 * Models the group profile screen as loading, error, or a loaded snapshot. The snapshot holds the
 * actor, the group, muting, user infos, and maps of presence and relationships. From the group's
 * member list it derives display lists of members and invitees when it is built. An optional Busy
 * value marks an operation in progress, and some of those operations are tied to one member's
 * userId.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.business.friends.UserInfos
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.domain.models.GroupMuting
import kotlin.comparisons.thenBy

sealed class GroupProfileState {
    object Loading : GroupProfileState()
    object Error : GroupProfileState()

    data class Loaded(
        val actor: User,
        val actorRole: MemberRole?,
        val group: Group,
        val muting: GroupMuting,
        val userInfos: UserInfos,
        val onlineStatus: Map<String, OnlineStatus>,
        val relationships: Map<String, Relationship>,
        val memberLimit: Int = 50,
        val invitationLink: InvitationLink? = null,
        val busy: Busy? = null,
    ) : GroupProfileState() {

        /**
         * Only the Owner role counts here, and a null actorRole makes both flags false.
         */
        val actorIsAdmin = actorRole == MemberRole.Owner
        val actorIsAdminOrModerator = actorRole == MemberRole.Owner ||
                                     actorRole == MemberRole.Moderator

        /**
         * This list is computed once per instance, so copy() with a new onlineStatus sorts again.
         * An owner ranks 0 even when it is the actor, and a non-owner actor ranks 1 whatever its
         * presence. Ties are broken by username, and a missing username sorts first.
         */
        val members: List<Member> = group.members
            .filter {
                it.role != MemberRole.Invitee
            }
            .sortedWith(
                compareBy<Member> {
                    // Prioritize according to: owner, actor, online, active, offline
                    when {
                        it.role == MemberRole.Owner    -> 0
                        it.userId == actor.userId        -> 1
                        onlineStatus[it.userId] is OnlineStatus.Online -> 2
                        onlineStatus[it.userId] is OnlineStatus.Active -> 3
                        else -> 4
                    }
                }.thenBy {
                    this.userInfos[it.userId]?.username
                }
            )

        val invitees: List<Member> =
            group.members.filter {
                it.role == MemberRole.Invitee
            }.sortedWith(
                // Move the actor to the top
                compareBy {
                    // The actor ranks 0 and everyone else 1; sortedWith is stable, so the other
                    // invitees keep their group order.
                    if (it.userId != actor.userId) 1 else 0
                }
            )
    }

    sealed class Busy {
        object UploadingPicture : Busy()
        data class ChangingMemberRole(val userId: String) : Busy()
        object ResettingInvitationLink : Busy()
        data class RemovingMember(val userId: String) : Busy()
    }
}
