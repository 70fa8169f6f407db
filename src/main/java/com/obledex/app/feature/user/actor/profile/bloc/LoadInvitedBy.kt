/*
 * Looks up the user who invited the actor, or returns null when the actor has no inviter id.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.userByUserId

internal suspend fun ActorProfileBloc.loadInvitedBy(
    actorUser: User
): User? {
    val invitedByUserId = actorUser.invitedBy ?: return null
    return userManager.userByUserId(invitedByUserId)
}
