/*
 * Shares an invitation link as plain text through an ACTION_SEND intent, waits for the launched
 * activity, logs its result, emits a Link share event and finally runs the optional callback.
 */
package com.obledex.app.invitation

import android.content.Intent
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.models.list.ShareItemType

internal suspend fun shareLinkAndLog(
    invitation: BranchInvitation,
    activity: EloActivity,
    link: InvitationLink,
    callback: (() -> Unit)?
) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_SUBJECT, link.title)
    intent.putExtra(Intent.EXTRA_TITLE, link.title)
    // The body is the description, a newline, then the URL; without a description it is the URL
    // alone.
    intent.putExtra(Intent.EXTRA_TEXT, buildString {
        link.description?.let {
            append(it)
            append('\n')
        }
        append(link.url)
    })
    // Suspends until the activity returns; the event and callback then run whatever the result is,
    // since it is only logged.
    val result = activity.runActivityForResult(intent, null)
    invitation.logger.debug { "share link result: $result" }
    invitation.emitEvent(ShareItemType.Link, link)
    callback?.invoke()
}
