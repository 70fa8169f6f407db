package com.obledex.app.screens.rankings.bloc

import com.obledex.app.screens.rankings.model.RankingItem
import com.obledex.app.screens.rankings.model.RankingSegmentItem

// A segment without an upper bound includes every score from its lower bound up.
private fun RankingSegmentItem.isIncluded(
    item: RankingItem
): Boolean {
    val upperLimit = to ?: Int.MAX_VALUE
    // The upper bound is exclusive, so from 100 to 200 matches 100 through 199.
    return item.points in from until upperLimit
}
