/*
 * Paywall payload: a product list plus a remote config map that defaults to empty.
 */
package com.obledex.app.billing.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShopPaywall(
    val products: List<ShopProduct>,
    val remoteConfig: Map<String, Any> = emptyMap(),
)
