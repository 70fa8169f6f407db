/*
 * Badge variants for free or priced items; valueOf maps optional inputs to one of them.
 */
package com.obledex.app.billing.domain.models

sealed class FreeOfCostBadge {

    object Bookmark : FreeOfCostBadge()
    /**
     * valueOf never returns EloPlus or Free; they are only obtained by naming them.
     */
    object EloPlus : FreeOfCostBadge()
    object Free : FreeOfCostBadge()
    object GameOfTheWeek : FreeOfCostBadge()
    data class Price(val price: AssetPrice) : FreeOfCostBadge()
    data class Reward(val reward: AssetReward) : FreeOfCostBadge()

    companion object {

        fun valueOf(
            reward: AssetReward? = null,
            price: AssetPrice? = null,
            isGameOfTheWeek: Boolean = false,
            isBookmarked: Boolean = false
        ): FreeOfCostBadge? = when {
            // Unlike Cost.valueOf, price outranks reward here; with neither set and both flags
            // false, the result is null.
            price != null -> Price(price)
            reward != null -> Reward(reward)
            isGameOfTheWeek -> GameOfTheWeek
            isBookmarked -> Bookmark
            else -> null
        }
    }
}
