/*
 * Unlocks decoration assets when the current user reaches a purchase condition exactly. Once
 * start() is called, two collectors run in a private scope: one for recent scoring updates and one
 * for puzzle piece counts. Each event is checked against the repository's decoration assets. An
 * asset qualifies if it is not yet unlocked, not already owned, valid now, tied to the event's
 * game, and its condition count equals the reported count. Each match is marked unlocked in the
 * repository with the event time, and a BuyDecorationAsset popup is shown for it.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.components.popup.PopupManager
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.domain.usecases.PuzzlePieceCounts
import com.obledex.app.core.domain.usecases.PuzzlePieceCountsUpdatedUseCase
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.shop.domain.models.BuyDecorationAssetArgs
import com.obledex.app.feature.shop.domain.models.PurchaseConditionType
import com.obledex.app.feature.shop.domain.repository.DecorationAssetRepository
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DecorationAssetUnlockedUseCase(
    private val decorationAssetRepository: DecorationAssetRepository,
    private val scoringManager: ScoringManager,
    private val puzzlePieceCountsUpdated: PuzzlePieceCountsUpdatedUseCase,
    private val popupManager: PopupManager,
    private val actorManager: ActorManager,
) {
    /**
     * Both collectors launched by start() live in this scope and stop when it is disposed.
     */
    private val coroutineScope = DisposableCoroutineScope()

    /**
     * Every call launches another pair of collectors, so a second call would process each event
     * twice.
     */
    fun start() {
        // Only scorings of the abs game context from the last 24 hours are considered
        scoringManager.scoringUpdates.filter {
            // Example: a scoring stamped 25 hours ago is dropped, while one stamped 23 hours ago
            // passes if it is in the abs game context.
            it.isAbsGameContext &&
                (EloClock.currentTimeMillis() - it.timestamp.epochMillis).milliseconds < 24.hours
        }.onEach { onScoring(it) }.launchIn(coroutineScope)

        puzzlePieceCountsUpdated().onEach { onPuzzlePieceCounts(it) }.launchIn(coroutineScope)
    }

    private suspend fun onScoring(scoring: Scoring) {
        val now = EloClock.now()
        val user = actorManager.actorUser()
        // Scorings of other users are ignored.
        if (scoring.userId != user.userId) return

        // Identifiers the user already owns; a null list counts as none owned.
        val decorationAssets = user.decorationAssets?.toSet() ?: emptySet()
        val decorationAssetsToUnlock = decorationAssetRepository.getDecorationAssets()
            .asSequence()
            .filter {
                // The count must match exactly. A condition of 10 matches unlocks when the total
                // is exactly 10, not when a later scoring reports 11.
                it.unlockDate == null &&
                    it.purchaseCondition != null &&
                    it.purchaseCondition.type == PurchaseConditionType.TotalGameMatchCount &&
                    it.packageId == scoring.absGameId &&
                    it.purchaseCondition.count == scoring.statistic.total &&
                    !decorationAssets.contains(it.identifier) &&
                    it.isValid(now)
            }
        // Every match shares the same unlock time, and each one gets its own popup with the flag
        // set to true.
        for (asset in decorationAssetsToUnlock) {
            decorationAssetRepository.decorationAssetUnlocked(asset.identifier, now)
            popupManager.show(ScreenName.BuyDecorationAsset, BuyDecorationAssetArgs(asset.identifier, true))
        }
    }

    private suspend fun onPuzzlePieceCounts(puzzlePieceCounts: List<PuzzlePieceCounts>) {
        val now = EloClock.now()
        val nowTimestamp = now.epochMillis
        val user = actorManager.actorUser()
        val decorationAssets = user.decorationAssets?.toSet() ?: emptySet()
        // Only puzzle piece counts updated within the last 3 days, keyed by game
        val gamePuzzlePieceCounts = puzzlePieceCounts.filter { counts ->
            val lastUpdate = counts.updateDate
            // Counts without an update date, or updated 3 days ago or earlier, are dropped. When
            // the same gameId appears twice, associateBy keeps the later entry.
            lastUpdate != null && (nowTimestamp - lastUpdate.epochMillis).milliseconds < 3.days
        }.associateBy { it.gameId }
        val decorationAssetsToUnlock = decorationAssetRepository.getDecorationAssets()
            .asSequence()
            .filter { asset ->
                val purchaseCondition = asset.purchaseCondition
                // Only puzzle-type conditions apply; the asset's package is looked up among the
                // recent counts. The unlock happens when the condition count equals that colour's
                // count, e.g. PuzzlePieceGold with count 5 needs gold == 5.
                asset.unlockDate == null &&
                    purchaseCondition != null &&
                    purchaseCondition.type?.isPuzzle == true &&
                    gamePuzzlePieceCounts[asset.packageId]?.let { counts ->
                        purchaseCondition.count == counts.count(purchaseCondition.type)
                    } == true &&
                    !decorationAssets.contains(asset.identifier) &&
                    asset.isValid(now)
            }
        for (asset in decorationAssetsToUnlock) {
            decorationAssetRepository.decorationAssetUnlocked(asset.identifier, now)
            popupManager.show(ScreenName.BuyDecorationAsset, BuyDecorationAssetArgs(asset.identifier, true))
        }
    }
}

/**
 * Picks the piece count for the colour named by the condition type; any other type, null included,
 * yields -1.
 */
private fun PuzzlePieceCounts.count(type: PurchaseConditionType?) = when (type) {
    PurchaseConditionType.PuzzlePieceBlue -> blue
    PurchaseConditionType.PuzzlePieceSilver -> silver
    PurchaseConditionType.PuzzlePieceGold -> gold
    PurchaseConditionType.PuzzlePieceRuby -> ruby
    else -> -1
}
