/*
 * Receives the outcome of a Branch short-link request and completes the suspended caller of
 * doCreateShortUrl, either with an InvitationLink built from the stored request details or with
 * null.
 */
package com.obledex.app.invitation

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.invitation.InvitationLink
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ShortUrlCreateListener(
    private val continuation: CancellableContinuation<InvitationLink?>,
    private val groupKey: Group.Key?,
    private val gameId: String?,
    private val matchOfferId: String?,
    private val title: String,
    private val description: String?,
    private val branchUniversalObject: BranchUniversalObject
) : Branch.BranchLinkCreateListener {

    override fun onLinkCreate(url: String?, error: BranchError?) {
        // Returning early means a continuation that already finished, for example through
        // cancellation, is never resumed again by this callback.
        if (continuation.isCompleted) {
            return
        }
        // An error counts as failure even if a URL was also returned, and a null URL without an
        // error fails too.
        if (url == null || error != null) {
            continuation.resume(null)
        } else {
            // The generating Branch object is kept as the link's payload alongside the copied
            // request details.
            continuation.resume(
                InvitationLink(
                    url = url,
                    groupKey = groupKey,
                    gameId = gameId,
                    matchOfferId = matchOfferId,
                    title = title,
                    description = description,
                    payload = branchUniversalObject
                )
            )
        }
    }

}
