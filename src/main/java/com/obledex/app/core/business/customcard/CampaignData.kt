package com.obledex.app.core.business.customcard

import com.squareup.moshi.JsonClass

import java.util.Date

/**
 * Moshi reads and writes this through its adapter; both fields are required.
 */
@JsonClass(generateAdapter = true)
data class CampaignData(
    /**
     * The moment when this custom card was last shown.
     */
    val lastShown: Date,
    /**
     * Whether the card was visible and consumed last time it was shown in a view.
     */
    val lastConsumed: Boolean
)
