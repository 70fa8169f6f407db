/*
 * Action record with an id and per-Asset Long amounts; client defaults to true and applicable to
 * false.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteAction(
    val actionId: String,
    val assets: Map<Asset, Long>,
    val client: Boolean = true,
    val applicable: Boolean = false
)
