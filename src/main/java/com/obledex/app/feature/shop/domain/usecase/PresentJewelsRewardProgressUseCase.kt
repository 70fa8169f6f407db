/*
 * Shows the jewels reward progress dialog as the user's finished-match total climbs toward a
 * configured target. It reads a starting total first and returns at once if that total already
 * meets the target. After that it reacts to each later non-null total above the start. Each one
 * triggers a one-second pause and then a non-cancellable dialog. The call suspends until the flow
 * stops.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile

class PresentJewelsRewardProgressUseCase(
    private val scoringManager: ScoringManager,
    private val configManager: ConfigManager,
    private val navigator: EloNavigation,
    private val productRepository: ProductRepository,
) {
    private val logger: Logger = EloLogger()

    suspend operator fun invoke() {
        // This suspends until the scoring manager publishes a non-null count.
        val initial = scoringManager.totalPlayedCount.filterNotNull().first()
        logger.debug { "initial=$initial" }

        // The default target is 5 when the onboarding config does not set one.
        val targetTotalPlays: Int = configManager.appConfiguration.onboarding?.unlockPuzzlesAfterTotalMatchFinishedCount ?: 5
        if (initial >= targetTotalPlays) return

        scoringManager.totalPlayedCount.filterNotNull()
            .filter {
                logger.debug { "onTotalPlayedCount $it" }
                // Repeats of the starting value, or anything lower, do not show the dialog.
                it > initial
            }
            .takeWhile {
                // Progress stops for good once the UnlockTournaments action is missing or no
                // longer applicable.
                productRepository
                    .queryActions(listOf(AssetActionId.UnlockTournaments))
                    .firstOrNull()
                    ?.applicable == true
            }
            .onEach {
                logger.debug { "onProgress" }
                // The dialog only opens after this pause.
                delay(1.toDuration(DurationUnit.SECONDS))
                navigator.navigate(
                    screenName = ScreenName.JewelsRewardProgress,
                    options = NavigationOptions.Dialog(false),
                )
            }
            .takeWhile { it < targetTotalPlays }
            .collect()
    }
}
