/*
 * Models an item's cost as either free with a badge or a priced asset amount; valueOf chooses one
 * from optional inputs.
 */
package com.obledex.app.billing.domain.models

sealed class Cost {

    data class Free(val badge: FreeOfCostBadge) : Cost()
    data class Price(val price: AssetPrice) : Cost() {

        val jewelPrice: Int?
            get() = if (price.amount > 0 && price.asset == Asset.Jewel) {
                price.amount
            } else {
                null
            }
    }

    companion object {

        val eloPlusPrice = Price(AssetPrice.eloPlus)

        fun valueOf(
            price: AssetPrice? = null,
            reward: AssetReward? = null,
            isGameOfTheWeek: Boolean = false,
            isBookmarked: Boolean = false
        ): Cost? = when {
            // Reward beats price, and price beats the flags; with no input set the result is null.
            reward != null -> Free(FreeOfCostBadge.Reward(reward))
            price != null -> Price(price)
            isGameOfTheWeek -> Free(FreeOfCostBadge.GameOfTheWeek)
            isBookmarked -> Free(FreeOfCostBadge.Bookmark)
            else -> null
        }
    }
}
