/*
 * Tracks how many rewarded jewel ads the user may still watch and refills that allowance after a
 * cooldown. invoke combines the remote ad configuration with the stored count and next-reset pair
 * to produce a stream of JewelsAdCount states, and it restarts whenever the configured maximum
 * changes. adWatched is called after each ad. It lowers the stored count and stamps a new reset
 * time, and that write comes back through the preference stream that invoke observes. A maximum
 * above 99 makes both paths return Unlimited.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.advertisement.domain.repository.AdvertisementConfigurationRepository
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.shop.domain.models.JewelsAdCount
import com.obledex.app.feature.shop.domain.repository.ShopPreferences
import kotlin.math.max
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transformLatest

/**
 * Holds no count of its own; the count and reset date live in ShopPreferences.
 */
class JewelsAdCountUseCase(
    private val shopPreferences: ShopPreferences,
    private val advertisementConfigurationRepository: AdvertisementConfigurationRepository,
) {
    private val logger: Logger = EloLogger()

    /**
     * A null configuration or missing jewel ad parameters is skipped, so nothing is emitted until
     * a maximum is known.
     */
    operator fun invoke(): Flow<JewelsAdCount> {
        return advertisementConfigurationRepository.value
            .mapNotNull { configuration ->
                configuration?.jewelsAdParameters?.maxAds
            }.transformLatest { maxAdCount ->
                logger.info { "onConfigurationChanged: maxAdCount=$maxAdCount" }

                emitAll(
                    // More than 99 ads per cooldown is treated as unlimited
                    if (maxAdCount > 99) {
                        flowOf(JewelsAdCount.Unlimited)
                    } else {
                        shopPreferences
                            .jewelsAdCountChanges()
                            .transformLatest { (available, nextAdDate) ->
                                emit(available to nextAdDate)

                                when {
                                    nextAdDate != null -> {
                                        // Waits until one millisecond past nextAdDate before
                                        // refilling; a date already passed gives a non-positive
                                        // delay, which returns at once. Example: a date 1,800,000
                                        // ms ahead waits 1,800,001 ms.
                                        delay(
                                            nextAdDate.epochMillis - EloClock.currentTimeMillis() + 1,
                                        )
                                        shopPreferences.updateAvailableJewelsAdCount(maxAdCount)
                                    }

                                    // A zero count with no date has no refill scheduled, so the
                                    // allowance is restored immediately.
                                    available == 0 -> {
                                        shopPreferences.updateAvailableJewelsAdCount(maxAdCount)
                                    }

                                    else -> {
                                        /* do nothing */
                                    }
                                }
                            }.distinctUntilChanged()
                            .map { (available, nextAdDate) ->
                                logger.info { "onAdCountChanged: count=$available; nextAdDate=$nextAdDate" }

                                val now = EloClock.currentTimeMillis()
                                // A count that was never stored means the full configured
                                // allowance is available.
                                val availableWithDefault = available ?: maxAdCount

                                when (availableWithDefault) {
                                    // Without a stored date, the depleted state reports the
                                    // current time as its reset time.
                                    0 -> JewelsAdCount.Depleted(nextAdDate ?: now.toZonedDateTime())
                                    else -> JewelsAdCount.Available(availableWithDefault)
                                }
                            }
                    },
                )
            }
    }

    suspend fun adWatched(): JewelsAdCount {
        val configuration = advertisementConfigurationRepository.get()

        val maxAds = configuration.jewelsAdParameters.maxAds
        if (maxAds > 99) {
            return JewelsAdCount.Unlimited
        }

        val now = EloClock.currentTimeMillis()
        val adCooldown = configuration.jewelsAdParameters.cooldownInMinutes.minutes
        // Every watch moves the reset time to now plus the cooldown, even when ads remain; a
        // 30-minute cooldown sets it 1,800,000 ms ahead.
        val nextAdDate = (now.milliseconds + adCooldown).inWholeMilliseconds.toZonedDateTime()

        val currentAdCount = shopPreferences.availableJewelsAdCount() ?: maxAds
        // Clamped at zero so calls on an empty allowance never store a negative count. Example: a
        // maximum of 3 with nothing stored gives 2.
        val newAdCount = max(currentAdCount - 1, 0)
        logger.debug { "adWatched: count=$newAdCount; nextAdDate=$nextAdDate" }

        shopPreferences.updateJewelsAdCountAndDate(
            value = newAdCount,
            date = nextAdDate,
        )

        return if (newAdCount > 0) {
            JewelsAdCount.Available(newAdCount)
        } else {
            JewelsAdCount.Depleted(nextAdDate)
        }
    }
}
