/*
 * Formats an integer with locale grouping, then appends an English ordinal suffix for "en" locales
 * or a trailing period for others.
 */
package com.obledex.app.core.utils

import java.util.Locale

internal class InYourFaceOrdinalFormatter : OrdinalFormatter {
  val enSuffixes = listOf("th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th")
  
  override fun format(value: Int, locale: Locale): String {
    val numberStr = String.format(locale, "%1\$,d", value)
    return if ("en" == locale.language) {
      val suffixBuilder = StringBuilder()
      // Teens take "th", so 112 gives "112th". Otherwise the last digit picks the suffix, so 1023
      // gives "1,023rd".
      when (value % 100) {
        11, 12, 13 -> {
          suffixBuilder
            .append(numberStr)
            .append("th")
        }
        else -> {
          suffixBuilder
            .append(numberStr)
            .append(enSuffixes[value % 10])
        }
      }
      suffixBuilder.toString()
    } else {
      "$numberStr."
    }
  }
}
