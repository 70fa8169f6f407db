/*
 * Supplies the advertisement configuration from the remote "ad_configuration" string, or falls
 * back to a built-in default. The first get() call runs the lazy property, which reads the string,
 * deserializes it as JSON and caches the result. Later calls return that same object without
 * reading it again.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.advertisement.configuration.AdvertisementConfiguration
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlin.reflect.typeOf

class DefaultAdvertisementConfigurationRepository(
    private val configManager: ConfigManager,
    private val jsonUtils: JsonUtils,
) : AdvertisementConfigurationRepository {

    private val logger: Logger = EloLogger()

    /**
     * Used when the remote value is null or equals the marker, when deserialization yields null,
     * or when reading or parsing throws.
     */
    private val defaultConfiguration = AdvertisementConfiguration(
        triggerParameters = AdvertisementConfiguration.TriggerParameters(
            minUnits = 240,
            minTimeIntervalBetweenAds = 480,
            minTotalUnits = 840,
            minDayUnits = 80,
            maxAdsPerDay = 30,
            increaseThresholdWhen = mapOf(
                "opponentIsOnline" to 20,
            ),
            ticketGiftProbability = 1.0E-6f,
        ),
        cardParameters = AdvertisementConfiguration.CardParameters(
            unitLimit = AdvertisementConfiguration.UnitLimit(
                active = 50,
                passive = 20,
            ),
            increaseLimitWhen = mapOf(
                "moveWhileActive" to 10,
            ),
        )
    )

    /**
     * The default lazy mode is synchronized, so this block runs once. A failure is caught and
     * cached as the default, and it is never retried.
     */
    private val configuration: AdvertisementConfiguration by lazy {
        try {
            // "<null>" marks a missing remote value
            configManager
                .getString("ad_configuration", "<null>")
                ?.takeIf { it != "<null>" }
                ?.let { jsonUtils.deserialize<AdvertisementConfiguration>(it, typeOf<AdvertisementConfiguration>()) }
                ?: defaultConfiguration
        } catch (throwable: Throwable) {
            // Catching Throwable keeps any lookup or parse error from escaping get().
            logger.error(throwable) { "unable to deserialize advertisement configuration" }
            defaultConfiguration
        }
    }

    override suspend fun get(): AdvertisementConfiguration = configuration

}
