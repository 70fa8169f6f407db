package com.obledex.app.chat.domain

import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserRole

/** Mentors and team members may chat with everyone. */
object ChatPermissions {
    /**
     * Returns false for every other role.
     */
    fun canChatWithEveryone(actor: User): Boolean {
        return actor.role == UserRole.Mentor || actor.role == UserRole.TeamMember
    }
}
