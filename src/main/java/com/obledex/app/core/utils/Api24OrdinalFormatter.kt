/*
 * Formats an integer as a locale-aware ordinal through an ICU message pattern, for example 1 as
 * 1st in English.
 */
package com.obledex.app.core.utils

import android.icu.text.MessageFormat
import android.os.Build
import androidx.annotation.RequiresApi
import java.util.Locale

@RequiresApi(Build.VERSION_CODES.N)
internal class Api24OrdinalFormatter : OrdinalFormatter {
    override fun format(value: Int, locale: Locale): String = MessageFormat("{0,ordinal}", locale).format(arrayOf(value))
}
