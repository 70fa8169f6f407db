/*
 * Lists five ranking tiers as singleton objects, and toString gives each tier's simple class name,
 * such as Expert.
 */
package com.obledex.app.screens.rankings.model

sealed class RankingSegment {
    object Connoisseur : RankingSegment()
    object Expert      : RankingSegment()
    object Veteran     : RankingSegment()
    object Legend      : RankingSegment()
    object Player      : RankingSegment()

    override fun toString(): String { return this.javaClass.simpleName }
}
