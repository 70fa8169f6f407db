/*
 * Pairs a decoration asset identifier with the ZonedDateTime at which it unlocks.
 */
package com.obledex.app.feature.shop.data.repository

import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
data class DecorationAssetMeta (
    val identifier: String,
    val unlockDate: ZonedDateTime,
)
