/*
 * Holds one subscription offer for the billing domain, supplying the price, currency and shop
 * identifier fields that Product declares.
 */
package com.obledex.app.billing.domain.models

import java.util.Currency

/**
 * Without explicit values, a product has Premium access and no free trial or introductory
 * discount.
 */
data class SubscriptionProduct(
    val id: String,
    val period: SubscriptionPeriod,
    override val price: String,
    override val currency: Currency,
    override val priceAmountMicros: Long,
    val subscriptionPeriod: TimePeriod,
    val freeTrialPeriod: TimePeriod? = null,
    val introductoryDiscount: ProductDiscount? = null,
    val isSubscription: Boolean = true,
    val assets: Map<Asset, Long> = emptyAssets,
    val accessLevel: AccessLevel = AccessLevel.Premium,
    override val shopIdentifier: ShopProductIdentifier
) : Product()
