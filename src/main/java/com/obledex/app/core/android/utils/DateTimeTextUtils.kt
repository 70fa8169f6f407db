/*
 * Turns an epoch-millisecond timestamp into short relative text, using a fixed "just now" string
 * for recent times and the platform's abbreviated relative span otherwise.
 */
package com.obledex.app.core.android.utils

import android.content.Context
import android.text.format.DateUtils
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.decapitalize
import com.obledex.app.ui.foundation.R
import java.util.Locale

fun Long.asRelativeTimeSpanString(
    context: Context,
    locale: Locale = Locale.getDefault(),
): CharSequence {
    val now = EloClock.currentTimeMillis()
    // A future timestamp gives a negative difference, so it also shows the just-now text.
    return if (now - this <= MINUTE_IN_MILLIS) {
        context.getString(R.string.just_now)
    } else {
        DateUtils.getRelativeTimeSpanString(
            /* time = */ this,
            /* now = */ now,
            /* minResolution = */ MINUTE_IN_MILLIS,
            /* flags = */ DateUtils.FORMAT_ABBREV_RELATIVE
        ).decapitalize(locale)
    }
}
