/*
 * Supplies the ad configuration as a state flow that starts empty and is filled from remote
 * config. Each non-null emission of configManager.config rereads the "ad_configuration" string,
 * parses it as JSON and publishes it, or publishes the built-in defaults when it is absent or
 * fails to parse. A separate timer publishes the defaults after 15 seconds if nothing has arrived
 * by then. Callers of get suspend until a first value exists.
 */
package com.obledex.app.advertisement.data.repository

import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration
import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration.CardParameters
import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration.JewelsAdParameters
import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration.TriggerParameters
import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration.UnitLimit
import com.obledex.app.advertisement.domain.repository.AdvertisementConfigurationRepository
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.logging.EloLogger
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class DefaultAdvertisementConfigurationRepository(
    private val configManager: ConfigManager,
    private val jsonUtils: JsonUtils,
) : AdvertisementConfigurationRepository {

    private val logger = EloLogger()

    private val coroutineScope = DisposableCoroutineScope()

    // Used when the remote config is missing, unparsable or not available in time
    private val defaultConfiguration = AdvertisementConfiguration(
        triggerParameters = TriggerParameters(
            minUnits = 4 * 60,
            minTimeIntervalBetweenAds = 8 * 60,
            minTotalUnits = 14 * 60,
            minDayUnits = 80,
            maxAdsPerDay = 30,
            increaseThresholdWhen = mapOf(
                "opponentIsOnline" to 2 * 10,
            ),
            ticketGiftProbability = 0.000001f,
        ),
        cardParameters = CardParameters(
            unitLimit = UnitLimit(
                active = 50,
                passive = 20,
            ),
            increaseLimitWhen = mapOf(
                "moveWhileActive" to 10,
            ),
        ),
        jewelsAdParameters = JewelsAdParameters(
            maxAds = 8,
            cooldownInMinutes = 120,
        ),
    )

    /**
     * Null means no configuration has been published yet; get waits while it is null, and the
     * fallback timer writes only in that case.
     */
    override val value = MutableStateFlow<AdvertisementConfiguration?>(null)

    init {
        configManager.config
            .filterNotNull()
            .map {
                logger.info { "updating configuration" }
                val result = runCatching {
                    // The "<null>" default marks a missing key; it and a null result both fall
                    // back to defaultConfiguration, so only an exception from reading or parsing
                    // reaches onFailure.
                    configManager.getString("ad_configuration", "<null>")
                        ?.takeIf { it != "<null>" }
                        ?.let { jsonUtils.deserialize<AdvertisementConfiguration>(it) }
                        ?: defaultConfiguration
                }
                result.onFailure {
                    logger.error(it) { "unable to parse \"ad_configuration\"" }
                }
                // After a failure this yields the defaults, so every config emission publishes a
                // non-null value.
                result.getOrDefault(defaultConfiguration)
            }
            .onEach { value.value = it }
            .launchIn(coroutineScope)

        coroutineScope.launch {
            delay(15.seconds)
            // A remote value published first is never overwritten here, and a remote value
            // arriving later still replaces the defaults because the collector keeps running.
            if (value.value == null) {
                logger.warn { "emitting defaultConfiguration as no remote config was available" }
                value.value = defaultConfiguration
            }
        }
    }

    /**
     * Returns at once if a value exists; otherwise it suspends until the config collector or the
     * 15-second fallback sets one.
     */
    override suspend fun get(): AdvertisementConfiguration {
        return value.filterNotNull()
            .first()
    }
}
