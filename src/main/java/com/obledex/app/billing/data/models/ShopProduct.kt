/*
 * Holds one purchasable product as read from JSON: its identifier, currency, display price and
 * price in micros. Subscription, free-trial and introductory-discount details are optional and
 * default to null.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.ProductDiscount
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.obledex.app.billing.domain.models.TimePeriod
import com.squareup.moshi.JsonClass
import java.util.Currency

@JsonClass(generateAdapter = true)
data class ShopProduct(
    val identifier: ShopProductIdentifier,
    val currency: Currency,
    val price: String,
    val priceAmountMicros: Long,
    val subscriptionPeriod: TimePeriod? = null,
    val freeTrialPeriod: TimePeriod? = null,
    val introductoryDiscount: ProductDiscount? = null,
)
