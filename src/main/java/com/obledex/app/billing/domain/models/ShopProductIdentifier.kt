/*
 * Pairs a product id string with its kind, either Subscription or InApp.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShopProductIdentifier(
    val id: String,
    val type: Type,
) {
    enum class Type {
        Subscription, InApp,
    }
}
