/*
 * Maps a stored consume-mode code to an entry: 1 gives ACTIVE, 2 gives CLICK, and anything else,
 * including null, gives ADDED.
 */
package com.obledex.app.customcard.domain.models

enum class CustomCardConsumeMode(val value: Int) {

  ADDED(0),
  ACTIVE(1),
  CLICK(2);

  companion object {
    /**
     * A non-numeric string such as "x" makes toInt throw, runCatching yields null, and the result
     * is ADDED.
     */
    fun of(value: String?): CustomCardConsumeMode =
      if (value == null) {
        ADDED
      } else {
        kotlin.runCatching {
          when (value.toInt()) {
            1 -> ACTIVE
            2 -> CLICK
            else -> ADDED
          }
        }.getOrNull()
      } ?: ADDED

    /**
     * toInt truncates, so 2.7 becomes 2 and gives CLICK.
     */
    fun of(value: Number?): CustomCardConsumeMode =
      if (value == null) {
        ADDED
      } else {
        kotlin.runCatching {
          when (value.toInt()) {
            1 -> ACTIVE
            2 -> CLICK
            else -> ADDED
          }
        }.getOrNull()
      } ?: ADDED
  }
}
