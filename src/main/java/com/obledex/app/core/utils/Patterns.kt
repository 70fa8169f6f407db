package com.obledex.app.core.utils

import androidx.core.util.PatternsCompat
import java.util.regex.Pattern

/**
 * Link patterns: the web ones are AndroidX's, DEEPLINK_URL matches the app's own
 * "elo-games://" links up to the next white space, less trailing punctuation.
 */
object Patterns {
    val WEB_URL: Pattern = PatternsCompat.WEB_URL
    val AUTOLINK_WEB_URL: Pattern = PatternsCompat.AUTOLINK_WEB_URL
    val DEEPLINK_URL: Pattern = Pattern.compile("elo-games://[^\\s]*[^\\s.,;:!?)\\]]", Pattern.CASE_INSENSITIVE)
}
