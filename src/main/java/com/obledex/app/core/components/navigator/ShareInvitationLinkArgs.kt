/*
 * Wraps one InvitationLink as an immutable navigation argument.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.invitation.InvitationLink

data class ShareInvitationLinkArgs(
    val invitationLink: InvitationLink,
)
