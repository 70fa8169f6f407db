/*
 * Counts puzzle-piece trophies from one or more game statuses by looking up each trophy's asset in
 * the status rewards. aggregate sums across many statuses and keeps only the trophies with a
 * positive total. valueOf reads a single status and keeps every trophy, including those with zero
 * count.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.feature.tournament.domain.models.Trophy

data class TrophyCount(
    val trophy: Trophy,
    val count: Int
) {

    companion object {

        /**
         * This order, Blue, Silver, Gold, Ruby, is the order of the list that aggregate returns.
         */
        private val assetList = listOf<Asset>(
            Asset.PuzzlePieceBlue,
            Asset.PuzzlePieceSilver,
            Asset.PuzzlePieceGold,
            Asset.PuzzlePieceRuby
        )

        /**
         * Assets with no matching trophy are dropped. For example, Blue rewards of 2 and 3 in two
         * statuses give one TrophyCount(Blue, 5).
         */
        fun aggregate(statuses: List<PuzzleGameStatus>): List<TrophyCount> =
            assetList.mapNotNull {
                val trophy = Trophy.valueOfAsset(it)
                trophy?.let { result ->
                    var sum = 0L
                    statuses.forEach { status ->
                        sum += status.rewards[it] ?: 0L
                    }
                    // A total of 0 yields null, so mapNotNull leaves that trophy out.
                    sum.takeIf { value -> value > 0 }?.let { value ->
                        TrophyCount(
                            trophy = result,
                            count = value.toInt()
                        )
                    }
                }
            }

        fun valueOf(status: PuzzleGameStatus?): List<TrophyCount> {
            if (status == null) {
                return emptyList()
            }
            // The trophies come from the entry in allTrophies for the entitlement's max. All four
            // are used when the entitlement or its max is null, or when there is no entry.
            val trophies = DailyPuzzleLeague.allTrophies[status.entitlement?.max] ?: listOf(
                Trophy.BluePuzzle,
                Trophy.SilverPuzzle,
                Trophy.GoldPuzzle,
                Trophy.RubyPuzzle
            )
            // A missing reward gives a count of 0, and such entries are kept.
            return trophies.map {
                val count = status.rewards[it.asset] ?: 0L
                TrophyCount(
                    trophy = it,
                    count = count.toInt()
                )
            }
        }
    }
}
