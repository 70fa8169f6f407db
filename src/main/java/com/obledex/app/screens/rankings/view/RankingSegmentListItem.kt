/*
 * Turns a segment row model into a lazy-list item lambda that renders the RankingSegmentItem
 * composable.
 */
package com.obledex.app.screens.rankings.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.screens.rankings.model.RankingSegmentItem

internal fun rankingSegmentListItem(
    item: RankingSegmentItem
): @Composable LazyItemScope.() -> Unit = {
    RankingSegmentItem(item)
}
