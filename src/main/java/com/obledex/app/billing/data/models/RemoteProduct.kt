/*
 * Holds one product as read from JSON: its product and shop identifiers, a Long amount per Asset,
 * and its tags.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.ProductTag
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteProduct (
        val productId: String,
        val shopIdentifier: String,
        val assets: Map<Asset, Long>,
        val tags: List<ProductTag>)
