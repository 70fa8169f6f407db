package com.obledex.app.core.utils

/**
 * A pair of bounds, lower to upper, e.g. the points before and after a match.
 */
data class Range<T>(val lower: T, val upper: T)
