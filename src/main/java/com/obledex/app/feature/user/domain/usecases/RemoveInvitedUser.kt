/*
 * Removes one user id from the actor's invited list by filtering the current list and writing the
 * full result back.
 */
package com.obledex.app.feature.user.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser

class RemoveInvitedUser(
    private val actorManager: ActorManager
) {

    suspend operator fun invoke(userId: String) {
        val currentInvitedUserIds = actorManager.actorUser().invitedUserIds.orEmpty()
        // Drops every occurrence of the id; if it is absent, the unchanged list is still written
        // back.
        val newInvitedUserIds = currentInvitedUserIds.filter { it != userId }

        actorManager.update(mapOf(
            "invitedUserIds" to newInvitedUserIds
        ))
    }

}
