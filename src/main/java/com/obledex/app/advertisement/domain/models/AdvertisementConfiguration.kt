/*
 * Holds advertisement settings as immutable data classes that Moshi can read from JSON through
 * generated adapters. Every field has a default, so a JSON object that leaves out a key gets the
 * value shown here, and a plain constructor call gives a complete configuration. The trigger, card
 * and jewel-ad groups are nested types, each with its own defaults.
 */
package com.obledex.app.advertisement.domain.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdvertisementConfiguration(
    val triggerParameters: TriggerParameters = TriggerParameters(),
    val cardParameters: CardParameters = CardParameters(),
    val jewelsAdParameters: JewelsAdParameters = JewelsAdParameters(),
    val defaultAdRevenueMicros: Int = 10_000,
) {

    @JsonClass(generateAdapter = true)
    data class TriggerParameters(
        val minUnits: Int = 210,
        val minTimeIntervalBetweenAds: Int = 480,
        val minTotalUnits: Int = 840,
        val minDayUnits: Int = 80,
        val maxAdsPerDay: Int = 30,
        val increaseThresholdWhen: Map<String, Int> = emptyMap(),
        val decreaseThresholdWhen: Map<String, Int> = emptyMap(),
        val ticketGiftProbability: Float = 0f,
        val adFrequencyEasingFactor: Float = .15f,
    )

    @JsonClass(generateAdapter = true)
    data class CardParameters(
        val unitLimit: UnitLimit = UnitLimit(),
        val increaseLimitWhen: Map<String, Int> = mapOf("moveWhileActive" to 10),
        val decreaseLimitWhen: Map<String, Int> = emptyMap(),
    )

    @JsonClass(generateAdapter = true)
    data class UnitLimit(
        val active: Int = 30,
        val passive: Int = 15,
    ) {
        /**
         * Picks the active value when the flag is true, otherwise the passive one; with the
         * defaults, true gives 30 and false gives 15.
         */
        fun limit(active: Boolean) = if (active) this.active else passive
    }

    @JsonClass(generateAdapter = true)
    data class JewelsAdParameters(
        val maxAds: Int = 3,
        val cooldownInMinutes: Int = 120,
    )
}
