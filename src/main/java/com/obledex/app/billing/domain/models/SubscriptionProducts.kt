/*
 * Builds the set of subscription offers shown on a paywall. valueOf keeps only the
 * SubscriptionProduct entries and requires a monthly one. It takes the first yearly and
 * three-month products, computes the yearly saving against paying monthly, and orders the products
 * so the last chosen period comes first.
 */
package com.obledex.app.billing.domain.models

import kotlin.math.roundToInt

data class SubscriptionProducts(
    val monthly: SubscriptionProduct,
    val yearly: SubscriptionProduct? = null,
    val threeMonths: SubscriptionProduct? = null,
    val savings: Map<SubscriptionPeriod, Int> = emptyMap(),
    val sortedProducts: List<SubscriptionProduct> = emptyList(),
    val lastProduct: SubscriptionProduct? = null
) {
    companion object {
        fun valueOf(paywall: Paywall, lastProduct: SubscriptionProduct? = null): SubscriptionProducts? {
            val subscriptionProducts = paywall.products.mapNotNull { it as? SubscriptionProduct }
            // With no monthly product the whole result is null, because the saving is measured
            // against it.
            val monthly = subscriptionProducts.find { it.period == SubscriptionPeriod.Monthly } ?: return null
            val yearly = subscriptionProducts.find { it.period == SubscriptionPeriod.Yearly }
            val threeMonths = subscriptionProducts.find { it.period == SubscriptionPeriod.ThreeMonths }

            val savings = mutableMapOf<SubscriptionPeriod, Int>()

            yearly?.let {
                // Percentage saved against twelve monthly payments, rounded down to a multiple of 5
                val saving = ((1f - (it.priceAmountMicros / (monthly.priceAmountMicros * 12f))) * 100f).roundToInt()
                // Integer division truncates toward zero. For example, monthly at 10,000,000 and
                // yearly at 100,000,000 micros give (1 - 100/120) * 100 = 16.67, which rounds to
                // 17 and then becomes 15.
                val roundedSaving = (saving / 5) * 5
                savings[SubscriptionPeriod.Yearly] = roundedSaving
            }

            // The default order is monthly, yearly, then three months, with absent products
            // skipped.
            val products = mutableListOf(monthly).apply {
                yearly?.let { add(it) }
                threeMonths?.let { add(it) }
            }

            // Move the product matching the last one's period to the front
            lastProduct?.let { lastProduct ->
                val product = products.find { it.period == lastProduct.period } ?: monthly
                // If no product shares the last period, monthly is moved, and since it is already
                // first the order is unchanged.
                products.remove(product)
                products.add(0, product)
            }

            return SubscriptionProducts(
                monthly = monthly,
                yearly = yearly,
                threeMonths = threeMonths,
                savings = savings,
                sortedProducts = products,
                lastProduct = lastProduct
            )
        }
    }
}
