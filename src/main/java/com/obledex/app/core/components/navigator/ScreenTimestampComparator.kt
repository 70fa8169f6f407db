/*
 * Orders screens by ascending timestamp, so a screen with timestamp 5 sorts before one with
 * timestamp 9.
 */
package com.obledex.app.core.components.navigator

import kotlin.comparisons.compareValues

internal class ScreenTimestampComparator : Comparator<Screen> {
    override fun compare(a: Screen, b: Screen): Int = compareValues(a.timestamp, b.timestamp)
}
