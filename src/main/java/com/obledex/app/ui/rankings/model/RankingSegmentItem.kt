/*
 * Pairs a ranking segment with a from value and a nullable to value.
 */
package com.obledex.app.ui.rankings.model

data class RankingSegmentItem(
    val segment: RankingSegment,
    val from: Int,
    val to: Int?,
)
