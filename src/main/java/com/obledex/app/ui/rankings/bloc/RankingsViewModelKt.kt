@file:JvmName("RankingsViewModelKt")

package com.obledex.app.ui.rankings.bloc

import com.obledex.app.ui.rankings.model.RankingItem
import com.obledex.app.ui.rankings.model.RankingSegmentItem

// The upper bound is exclusive; an open segment reaches up to Int.MAX_VALUE.
internal fun RankingSegmentItem.isIncluded(item: RankingItem): Boolean {
    // With from 100 and to 200, points 100 to 199 match; Int.MAX_VALUE itself never matches.
    return (from until (to ?: Int.MAX_VALUE)).contains(item.points)
}
