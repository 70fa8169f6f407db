/*
 * Describes the support subscription settings read from JSON: an on/off switch plus an optional
 * current project with a heart counter range in cents and per-language texts. Every property
 * except Localization.language has a default, so missing keys fall back to false, empty or zero.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonClass

/**
 * JSON model for support subscription configuration.
 */
@JsonClass(generateAdapter = true)
data class SupportSubscriptionConfiguration(
    val enabled: Boolean = false,
    val currentSupportProject: CurrentSupportProject? = null,
) {
    @JsonClass(generateAdapter = true)
    data class CurrentSupportProject(
        val projectId: String = "",
        val heartCounter: HeartCounter = HeartCounter(),
        val iconImageURL: String? = null,
        val detailsURL: String? = null,
        val localizations: List<Localization> = emptyList(),
    )

    @JsonClass(generateAdapter = true)
    data class HeartCounter(
        val startsAtCents: Int = 0,
        val endsAtCents: Int = 0,
    )

    /**
     * language has no default, so an entry without it cannot be built from JSON.
     */
    @JsonClass(generateAdapter = true)
    data class Localization(
        val language: String,
        val subscriptionType: String? = null,
        val title: String = "",
        val subtitle: String = "",
        val projectTitle: String = "",
    )
}
