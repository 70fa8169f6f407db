/*
 * Maps a raw consume-mode value, given as a string or a number, to one of three modes. It falls
 * back to ADDED for null, unparsable or unknown input.
 */
package com.obledex.app.customcard.ui.sdkbrigebased

enum class CustomCardConsumeMode(val value: Int) {
    ADDED(0), ACTIVE(1), CLICK(2);

    companion object {
        /**
         * For example, "2" parses to 2 and gives CLICK, while "abc" throws in toInt, is caught by
         * runCatching and gives ADDED, as does "1.0".
         */
        fun of(value: String?): CustomCardConsumeMode {
            return if (value == null) ADDED
            else runCatching { value.toInt() }
                .map { v ->
                    when (v) {
                        ACTIVE.value -> ACTIVE
                        CLICK.value -> CLICK
                        else -> ADDED
                    }
                }
                .getOrDefault(ADDED)
        }
        /**
         * Number.toInt truncates, so 1.9 becomes 1 and maps to ACTIVE, while 5 or -1 fall to
         * ADDED.
         */
        fun of(value: Number?): CustomCardConsumeMode {
            return if (value == null) ADDED
            else runCatching { value.toInt() }
                .map { v ->
                    when (v) {
                        ACTIVE.value -> ACTIVE
                        CLICK.value -> CLICK
                        else -> ADDED
                    }
                }
                .getOrDefault(ADDED)
        }
    }
}
