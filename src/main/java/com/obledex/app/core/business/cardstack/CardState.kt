/*
 * Ranks card states by a fixed priority so they can be compared and the lesser one picked.
 */
package com.obledex.app.core.business.cardstack

sealed class CardState(val priority: Int) : Comparable<CardState> {

    object Active : CardState(priority = 4)
    object Full : CardState(priority = 3)
    object Inactive : CardState(priority = 2)
    object Gone : CardState(priority = 1)

    /**
     * Ordering follows priority, so Gone < Inactive < Full < Active.
     */
    override fun compareTo(other: CardState): Int = priority - other.priority
    override fun toString(): String = this::class.java.simpleName

    companion object {
        /**
         * Returns the lower-priority state and returns s2 on a tie, so min(Full, Active) is Full.
         */
        fun min(s1: CardState, s2: CardState): CardState =
            if (s1 < s2) {
                s1
            } else {
                s2
            }
    }
}
