/*
 * Holds a discount's price text, its priceAmountMicros number and an optional TimePeriod, null by
 * default.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductDiscount(
    val price: String,
    val priceAmountMicros: Long,
    val period: TimePeriod? = null,
)
