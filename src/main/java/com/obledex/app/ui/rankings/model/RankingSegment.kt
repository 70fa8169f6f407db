/*
 * Closed set of five ranking tiers.
 */
package com.obledex.app.ui.rankings.model

sealed class RankingSegment {
    object Legend : RankingSegment()
    object Connoisseur : RankingSegment()
    object Expert : RankingSegment()
    object Veteran : RankingSegment()
    object Player : RankingSegment()

    /**
     * Returns the object's simple class name, so Expert prints as Expert.
     */
    override fun toString(): String = javaClass.simpleName
}
