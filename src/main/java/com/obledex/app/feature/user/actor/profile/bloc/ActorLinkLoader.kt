/*
 * Asks the bloc's invitation service to create an invitation link for the given actor user; the
 * link may be null.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User

internal class ActorLinkLoader(
    private val bloc: ActorProfileBloc,
    private val actorUser: User
) {

    suspend fun load(): InvitationLink? {
        return bloc.invitation.createUserLink(actorUser)
    }
}
