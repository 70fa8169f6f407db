/*
 * Asks invitation to create a link for the given user; the result may be null.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User

internal suspend fun UserProfileBloc.userLink(user: User): InvitationLink? = invitation.createUserLink(user)
