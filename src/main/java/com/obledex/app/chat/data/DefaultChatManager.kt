package com.obledex.app.chat.data

import java.text.DateFormat
import java.util.Date

/**
 * Checks if a given [Date] is not null and does not represent the default date, the result
 * is either the formatted date string or "null"
 *
 * @param dateFormat The [DateFormat] to format the date.
 */
fun Date?.format(dateFormat: DateFormat): String {
    // Dates at or before the epoch (time <= 0) count as unset and give the literal "null".
    return if (this != null && time > 0) dateFormat.format(this) ?: "null" else "null"
}
