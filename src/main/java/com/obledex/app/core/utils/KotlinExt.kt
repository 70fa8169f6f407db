/*
 * ifNotNull runs the block with a non-null receiver only. decapitalize lowercases just the first
 * character, so "ABC" gives "aBC".
 */
package com.obledex.app.core.utils

import java.util.Locale

fun <T: Any> T?.ifNotNull(block: T.() -> Unit) {
  if (this != null)
    block()
}

fun CharSequence.decapitalize(locale: Locale): CharSequence {
  return when {
    isEmpty() -> this
    length == 1 -> toString().lowercase(locale)
    first().isLowerCase() -> this
    else -> substring(0, 1).lowercase(locale) + substring(1, this.length)
  }
}
