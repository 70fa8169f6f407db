/*
 * Builds a new millisecond-precision date-time formatter on each call for the given locale.
 */
package com.obledex.app.core.utils

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormats {

    fun dateTimeMilliseconds(locale: Locale = Locale.getDefault()) =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale)
}
