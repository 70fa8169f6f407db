package com.obledex.app.core.business.invitation

import com.obledex.app.core.models.list.ShareItemType

/**
 * Sealed, so a when over events must handle both cases.
 */
sealed class InvitationEvent {
    /*
     * An invitation link is to be shared with the given share item type.
     */
    data class Invite(val type: ShareItemType, val link: InvitationLink): InvitationEvent()

    /*
     * The current user received an invitation to download the app.
     */
    data class InvitationReceived(val inviterUserId: String, val invitationGameContext: String?, val invitationWildcardId: String?, val invitationMatchOfferId: String?, val invitationGroupJoinToken: String?): InvitationEvent()
}
