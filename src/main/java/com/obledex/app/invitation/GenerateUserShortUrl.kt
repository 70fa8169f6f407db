/*
 * Suspends until Branch generates a short link for the given user with the caller's link
 * properties, then returns it.
 */
package com.obledex.app.invitation

import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun generateUserShortUrl(
    branchUniversalObject: BranchUniversalObject,
    invitation: BranchInvitation,
    linkProperties: LinkProperties,
    user: User
): InvitationLink {
    // Unlike doCreateShortUrl the result is not nullable, because UserLinkCreateListener resumes
    // with a fallback URL built from the user's nickname when generation fails.
    return suspendCancellableCoroutine { continuation ->
        branchUniversalObject.generateShortUrl(
            invitation.context,
            linkProperties,
            UserLinkCreateListener(
                invitation = invitation,
                continuation = continuation,
                user = user,
                branchUniversalObject = branchUniversalObject
            )
        )
    }
}
