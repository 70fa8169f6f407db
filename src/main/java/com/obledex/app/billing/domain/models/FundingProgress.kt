/*
 * Holds a funding goal in cents, its fill ratio clamped to 0..1, and localized texts looked up by
 * language code.
 */
package com.obledex.app.billing.domain.models

data class FundingProgress(
    val currentCents: Int,
    val targetCents: Int,
    val iconImageURL: String? = null,
    val detailsURL: String? = null,
    val localizations: Map<String, SupportSubscriptionConfiguration.Localization> = emptyMap(),
    val accessLevel: AccessLevel = AccessLevel.Premium
) {
    /**
     * For example, 250 of 1000 gives 0.25; 1500 of 1000 clamps to 1, which sets goalReached.
     */
    val progress = (currentCents.toFloat() / targetCents.toFloat()).coerceIn(0f, 1f)
    val goalReached = progress == 1f

    /**
     * Support texts are stored under the language key with a ":support" suffix, such as
     * "en:support".
     */
    fun localization(language: String, support: Boolean): SupportSubscriptionConfiguration.Localization? = when {
        support -> localizations["$language:support"]
        else    -> localizations[language]
    }
}
