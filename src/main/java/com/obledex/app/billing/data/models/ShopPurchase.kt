/*
 * Holds one store purchase as five non-null fields, which ShopPurchaseJsonAdapter maps to JSON
 * keys of the same names.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
data class ShopPurchase(
    val identifier: ShopProductIdentifier,
    val orderId: String,
    val purchaseToken: String,
    val purchaseTime: ZonedDateTime,
    val signature: String
)
