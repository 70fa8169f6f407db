/*
 * Groups subscription products: monthly is required, while yearly and three-month default to null.
 */
package com.obledex.app.billing.domain.repository

data class BillingProducts(
    val premiumMonthly: SubscriptionProduct,
    val premiumYearly: SubscriptionProduct? = null,
    val premiumThreeMonths: SubscriptionProduct? = null
)
