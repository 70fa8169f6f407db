/*
 * Holds the ReportAdRevenue command payload, which Moshi serializes through a generated adapter.
 */
package com.obledex.app.feature.tracking.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportAdRevenueData(
    val revenueMicros: Int,
    val currencyCode: String,
    val reason: String,
)
