/*
 * Completes the suspended caller of generateUserShortUrl with the Branch URL, or with a fallback
 * made from the flavor's app link and the user's nickname when generation fails.
 */
package com.obledex.app.invitation

import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class UserLinkCreateListener(
    private val invitation: BranchInvitation,
    private val continuation: CancellableContinuation<InvitationLink>,
    private val user: User,
    private val branchUniversalObject: BranchUniversalObject
) : Branch.BranchLinkCreateListener {

    override fun onLinkCreate(url: String?, error: BranchError?) {
        // The error is logged before the completion check, so a failure is recorded even when its
        // result is then discarded.
        if (error != null) {
            invitation.logger.debug { UserLinkErrorLogMessage(error, url).invoke(this) }
        }
        if (continuation.isCompleted) {
            return
        }
        // For example, an app link base of B and nickname "sam" give "B/sam"; any error forces
        // this fallback even when a URL came back.
        val validUrl = if (url == null || error != null) {
            EloUrls.eloAppLink(invitation.buildConfig.flavor) + '/' + user.nickname
        } else {
            url
        }
        // The title is the username, and no group, game, offer or description is passed, unlike
        // ShortUrlCreateListener.
        continuation.resume(
            InvitationLink(
                url = validUrl,
                title = user.username,
                payload = branchUniversalObject
            )
        )
    }

}
