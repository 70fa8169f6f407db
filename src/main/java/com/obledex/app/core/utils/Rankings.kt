package com.obledex.app.core.utils

/**
 * Orders the items by getRank (lowest first) and gives each the 1-based place that it shares
 * with the items of equal getRank, after which places are skipped: keys 5, 7, 7, 9 give ranks
 * 1, 2, 2, 4. Among items of equal rank those that are relevant come first.
 */
fun <T> Iterable<T>.normalizeRankings(
    getRank: (T) -> Int,
    isRelevant: (T) -> Boolean,
    setRank: (T, Int) -> T,
): List<T> {
    val sorted = sortedWith(compareBy<T> { getRank(it) }.thenBy { !isRelevant(it) })
    var rank = 0
    return sorted.mapIndexed { index, item ->
        if (index == 0 || getRank(sorted[index - 1]) != getRank(item)) rank = index + 1
        setRank(item, rank)
    }
}

fun <T> Iterable<T>.normalizeRankings(getRank: (T) -> Int, setRank: (T, Int) -> T): List<T> =
    normalizeRankings(getRank, { false }, setRank)
