package com.obledex.app.core.utils

import android.icu.text.MessageFormat
import java.util.Locale

/**
 * Useful function to convert any [Int] to a [String] that describes
 * its position in an ordered sequence, or a ranking. Common examples would
 * be "1st", "2nd", "3rd", "4th", etc. It would also work for larger numbers
 * such as "21st", "22nd", "23rd", "24th", etc. When not specified if uses
 * the device default locale.
 *
 * Example:
 * ```
 * toOrdinal(1) // "1st"
 * toOrdinal(2) // "2nd"
 * toOrdinal(3) // "3rd"
 * toOrdinal(4) // "4th"
 * toOrdinal(5) // "5th"
 * toOrdinal(10) // "10th"
 * toOrdinal(11) // "11th"
 * toOrdinal(47) // "47th"
 * ```
 * */
fun toOrdinal(value: Int, locale: Locale = Locale.getDefault()): String =
    MessageFormat("{0,ordinal}", locale).format(arrayOf(value))
