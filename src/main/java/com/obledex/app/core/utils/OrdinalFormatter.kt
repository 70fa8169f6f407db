package com.obledex.app.core.utils

import android.os.Build
import java.util.Locale

/**
 * Writes a number as a place, e.g. 1 as "1st" in English.
 */
interface OrdinalFormatter {
    fun format(value: Int, locale: Locale): String

    companion object {
        private val formatter: OrdinalFormatter by lazy {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Api24OrdinalFormatter() else InYourFaceOrdinalFormatter()
        }

        fun getInstance(): OrdinalFormatter = formatter
    }
}

/**
 * The English ordinal suffix of the number: "st" for 1 and 21, "th" for 11 to 13.
 */
fun Int.ordinalSuffix(): String = when (this % 100) {
    11, 12, 13 -> "th"
    else -> when (this % 10) {
        1 -> "st"
        2 -> "nd"
        3 -> "rd"
        else -> "th"
    }
}
