/*
 * Wraps the callback-based short-link generation of a Branch universal object in a suspending call
 * that resolves to an InvitationLink, or to null when generation fails.
 */
package com.obledex.app.invitation

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.invitation.InvitationLink
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun doCreateShortUrl(
    branchUniversalObject: BranchUniversalObject,
    invitation: BranchInvitation,
    groupKey: Group.Key?,
    gameId: String?,
    matchOfferId: String?,
    title: String,
    description: String?
): InvitationLink? {
    // Default LinkProperties are used, and ShortUrlCreateListener resumes this continuation,
    // copying the group key, game, match offer, title and description into the resulting link.
    return suspendCancellableCoroutine { continuation ->
        branchUniversalObject.generateShortUrl(
            invitation.context,
            LinkProperties(),
            ShortUrlCreateListener(
                continuation = continuation,
                groupKey = groupKey,
                gameId = gameId,
                matchOfferId = matchOfferId,
                title = title,
                description = description,
                branchUniversalObject = branchUniversalObject
            )
        )
    }
}
