package com.obledex.app.ui.main

/** Sums two `(total, mine)` match-offer counts elementwise. */
private fun addMatchCounts(a: Pair<Int, Int>, b: Pair<Int, Int>): Pair<Int, Int> =
    (a.first + b.first to a.second + b.second)
