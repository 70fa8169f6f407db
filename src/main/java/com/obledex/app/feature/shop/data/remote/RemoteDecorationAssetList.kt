/*
 * Wraps the decorationAssets array read from the decoration assets configuration entry.
 */
package com.obledex.app.feature.shop.data.remote

import com.obledex.app.feature.shop.data.entities.RemoteDecorationAsset
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteDecorationAssetList(
    val decorationAssets: List<RemoteDecorationAsset>,
)
