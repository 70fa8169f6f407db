/*
 * Hands an already created invitation link to the invitation method for the chosen share channel.
 */
package com.obledex.app.invitation

import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.models.list.ShareItemType

internal fun inviteToApp(
    invitation: BranchInvitation,
    type: ShareItemType,
    link: InvitationLink
) {
    when (type) {
        ShareItemType.WhatsApp -> invitation.shareWhatsApp(link)
        // Only the Link channel also receives the invitation's eloActivity, which shareLinkAndLog
        // uses to launch its share intent.
        ShareItemType.Link -> invitation.shareLink(invitation.eloActivity, link)
        ShareItemType.Clipboard -> invitation.shareClipboard(link)
        ShareItemType.QRCode -> invitation.shareQRCode(link)
    }
}
