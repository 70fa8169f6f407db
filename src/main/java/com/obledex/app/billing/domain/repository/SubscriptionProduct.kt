/*
 * Holds a product's regular and introductory pricing with its billing and trial periods.
 */
package com.obledex.app.billing.domain.repository

import java.util.Currency

data class SubscriptionProduct(
    val id: String,
    val price: String,
    val currency: Currency,
    val priceAmountMicros: Long,
    val subscriptionPeriod: TimePeriod,
    val freeTrialPeriod: TimePeriod? = null,
    val introductoryPrice: String = "",
    val introductoryPriceAmountMicros: Long = 0,
    val introductoryPeriod: TimePeriod? = null,
    val isSubscription: Boolean = true,
) {
    /**
     * Fraction saved by the introductory price, e.g. 5,000,000 over 20,000,000 micros gives 0.75;
     * the default introductory amount of 0 gives 1.
     */
    val introductorySavePercentage: Float
        get() = 1 - introductoryPriceAmountMicros.toFloat() / priceAmountMicros
}
