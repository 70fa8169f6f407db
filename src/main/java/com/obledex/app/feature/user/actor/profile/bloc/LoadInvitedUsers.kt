/*
 * Loads the users the actor invited and sorts them with DefaultAvatarComparator.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.core.business.user.User

internal suspend fun ActorProfileBloc.loadInvitedUsers(
    actorUser: User
): List<User>? {
    val actorInvitedUserIds = actorUser.invitedUserIds ?: return null
    // A missing id list and an empty one both yield null, so callers handle a single no-invitees
    // case.
    if (actorInvitedUserIds.isEmpty()) return null
    return userManager
        .usersByUserId(actorInvitedUserIds)
        ?.sortedWith(DefaultAvatarComparator())
}
