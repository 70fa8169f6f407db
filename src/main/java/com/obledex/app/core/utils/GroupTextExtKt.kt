/*
 * Builds a pending-request label for invitee members, stating how long ago they entered or using a
 * just-now text within the first minute.
 */
package com.obledex.app.core.utils

import android.content.Context
import android.text.format.DateUtils
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.ui.foundation.R
import java.util.Locale

fun Member.requestPendingLabel(context: Context): CharSequence? {
    if (this.role != MemberRole.Invitee) return null
    // Members without an entry date get no label.
    val entryMillis = this.entryDate?.time ?: return null
    // Example: 5 minutes old exceeds 60,000 ms, giving an abbreviated minute-based span; 30
    // seconds old takes the just-now branch.
    return if (EloClock.currentTimeMillis() - entryMillis > 60 * 1000) {
        context.getString(
            R.string.user_item_friend_request_pending_label,
            DateUtils.getRelativeTimeSpanString(
                entryMillis,
                EloClock.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE
            )
                .decapitalize(Locale.getDefault())
        )
    } else {
        context.getString(
            R.string.user_item_friend_request_pending_label,
            context.getString(R.string.just_now)
        )
    }
}
