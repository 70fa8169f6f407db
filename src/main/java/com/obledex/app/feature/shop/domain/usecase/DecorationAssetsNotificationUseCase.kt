/*
 * Tracks whether the shop has unseen decoration assets by comparing asset start dates with a
 * timestamp kept in shop preferences. invoke re-checks the repository each time that stored
 * timestamp emits. markAsSeen writes the newest already-started start date back, so later checks
 * compare against it.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.shop.domain.repository.DecorationAssetRepository
import com.obledex.app.feature.shop.domain.repository.ShopPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

public class DecorationAssetsNotificationUseCase(
    private val decorationAssetRepository: DecorationAssetRepository,
    private val shopPreferences: ShopPreferences,
) {
    private val logger: Logger = EloLogger()

    // Emits true when a new asset started after the last seen timestamp; failures count as false.
    operator fun invoke(): Flow<Boolean> = shopPreferences.newestDecorationAssetTimestamp()
        .map { it.epochMillis }
        .map { timestamp ->
            val time = EloClock.now()
            runCatching {
                // Assets that are not new at time become 0L, and an empty list gives null, which
                // yields false.
                val startDate = decorationAssetRepository.getDecorationAssets()
                    .map { if (it.isNew(time)) it.startDate.epochMillis else 0L }
                    .maxOrNull()
                logger.info { "update: timestamp=${timestamp.toZonedDateTime()}; startDate=${startDate?.toZonedDateTime()}" }
                // For example, stored 1000 and newest start 1500 gives true, while an equal 1000
                // gives false.
                startDate?.let { it > timestamp } ?: false
            }
                .onFailure { logger.error(it) { "unable to evaluate decoration assets" } }
                .getOrNull() ?: false
        }

    suspend fun markAsSeen() {
        val time = EloClock.now()
        // Only assets whose start has passed count, so an asset starting later still reads as
        // unseen.
        val newestStartDate = decorationAssetRepository.getDecorationAssets()
            .filter { time >= it.startDate }
            .map { it.startDate }
            .maxOrNull()
        // With no started assets, the clock is read again and that moment is stored.
        val newestTimestamp = newestStartDate ?: EloClock.now()
        shopPreferences.updateNewestDecorationAssetTimestamp(newestTimestamp)
    }
}
