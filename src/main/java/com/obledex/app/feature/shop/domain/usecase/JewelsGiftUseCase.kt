/*
 * Merges the product repository's action list, the non-null total played count and the onboarding
 * unlock threshold from the app configuration into a nullable JewelsGift on each update. combine
 * emits nothing until every source has produced a value, so no output appears before a non-null
 * count and configuration arrive. After that, a change in any source rebuilds the gift from the
 * latest three values.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.shop.domain.models.JewelsGift

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformWhile

/** Emits a jewels gift while the tournament unlock action is applicable and stops after the first null. */
class JewelsGiftUseCase(
    private val productRepository: ProductRepository,
    private val scoringManager: ScoringManager,
    private val configManager: ConfigManager
) {
    val logger: Logger = EloLogger()
    /**
     * The threshold falls back to 5 when the configuration has no onboarding block or no count
     * set.
     */
    operator fun invoke() = combine(
        productRepository.streamActions(),
        scoringManager.totalPlayedCount
            .filterNotNull(),
        configManager.getObservableAppConfiguration()
            .filterNotNull()
            .map { appConfig -> appConfig.onboarding?.unlockPuzzlesAfterTotalMatchFinishedCount ?: 5 }

    ) { assetActions, totalCount, count ->
        val assetAction = assetActions.firstOrNull { it.actionId == AssetActionId.UnlockTournaments }
        logger.info { "onUpdate: assetAction=$assetAction, counts=${totalCount} ($count)" }

        // A gift exists only while the UnlockTournaments action is present and marked applicable,
        // so a missing action yields null just like an inapplicable one.
        if (assetAction?.applicable == true) JewelsGift(
            totalCount,
            count,
            assetAction
        ) else null
    }.transformWhile { jewelsGift ->
        logger.info("emitting: $jewelsGift")
        emit(jewelsGift)
        // The null is emitted before collection ends, so collectors still see the gift cleared.
        jewelsGift != null
    }
}
