/*
 * Pairs a ranking tier with a from value and an optional to value for a list row.
 */
package com.obledex.app.screens.rankings.model

data class RankingSegmentItem (
    val segment: RankingSegment,
    val from: Int,
    val to: Int?
)
