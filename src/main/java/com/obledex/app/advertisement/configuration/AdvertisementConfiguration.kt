/*
 * Holds the advertisement settings that are read from JSON through Moshi-generated adapters. It is
 * split into trigger parameters and card parameters, and every field has a default, so a missing
 * key or an empty object still yields a complete configuration.
 */
package com.obledex.app.advertisement.configuration

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdvertisementConfiguration(
    val triggerParameters: TriggerParameters = TriggerParameters(),
    val cardParameters: CardParameters = CardParameters(),
) {
    /**
     * Defaults apply field by field, so a JSON object that gives only maxAdsPerDay keeps every
     * other value listed here.
     */
    @JsonClass(generateAdapter = true)
    data class TriggerParameters(
        val minUnits: Int = 240,
        val minTimeIntervalBetweenAds: Int = 540,
        val minTotalUnits: Int = 0,
        val minDayUnits: Int = 10,
        val maxAdsPerDay: Int = 5,
        val increaseThresholdWhen: Map<String, Int> = emptyMap(),
        val decreaseThresholdWhen: Map<String, Int> = emptyMap(),
        val ticketGiftProbability: Float = 0f,
        val adFrequencyEasingFactor: Float = 0.15f,
    )

    @JsonClass(generateAdapter = true)
    data class CardParameters(
        val unitLimit: UnitLimit = UnitLimit(),
        val increaseLimitWhen: Map<String, Int> = mapOf("moveWhileActive" to 10),
        val decreaseLimitWhen: Map<String, Int> = emptyMap(),
    )

    /**
     * Holds two limits that limit() chooses between: with the defaults, limit(true) gives 30 and
     * limit(false) gives 15.
     */
    @JsonClass(generateAdapter = true)
    data class UnitLimit(
        val active: Int = 30,
        val passive: Int = 15,
    ) {
        /**
         * Returns the active limit when [active] is true, otherwise the passive limit.
         */
        fun limit(active: Boolean): Int = if (active) this.active else passive
    }
}
