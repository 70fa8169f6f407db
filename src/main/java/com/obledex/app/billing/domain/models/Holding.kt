/*
 * Moshi-serializable record of how many units of an asset are held.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Holding(
    val asset: Asset,
    val count: Long,
    val date: Date?
)
