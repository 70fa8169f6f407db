/*
 * Sets the actor's mute date in a copy of the group, adding the actor as a member when absent.
 */
package com.obledex.app.core.business.group

import java.util.Date

internal fun Group.muteGroup(actorUserId: String, datetime: Date?) = this.copy(
    members = (members.firstOrNull { it.userId == actorUserId } ?: Member(actorUserId))
        .let {
            // Other attribute fields are kept, and the member then moves to the end of the list.
            it.copy(attributes = it.attributes?.copy(muteTillDate = datetime) ?: MemberAttributes(muteTillDate = datetime))
        }
        .let { member ->
            this.members.filter { it.userId != actorUserId } + member
        },
)
