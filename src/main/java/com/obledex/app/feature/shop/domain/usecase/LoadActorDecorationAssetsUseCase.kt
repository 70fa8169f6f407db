/*
 * Builds shop decoration entries for a user, pairing each asset with whether the user owns it and
 * the user's current progress toward its purchase condition. The first invoke loads all assets and
 * keeps those active now that pass the caller's filter. It groups them by type, optionally trims
 * each group, and then batches the scoring and puzzle-piece lookups across every kept asset before
 * mapping each one. The second invoke resolves the same progress for a single asset looked up by
 * identifier. Both pick the count through the same when over PurchaseConditionType, so any new
 * condition type has to be handled in both places.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.GetHeartsCountUseCase
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScorings
import com.obledex.app.core.business.user.User
import com.obledex.app.core.domain.usecases.GetPuzzlePieceCountsUseCase
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.shop.domain.models.ActorDecorationAsset
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.domain.models.PurchaseConditionType
import com.obledex.app.feature.shop.domain.repository.DecorationAssetRepository

class LoadActorDecorationAssetsUseCase(
    private val decorationAssetRepository: DecorationAssetRepository,
    private val scoringManager: ScoringManager,
    private val getPuzzlePieceCounts: GetPuzzlePieceCountsUseCase,
    private val getHeartsCountUseCase: GetHeartsCountUseCase,
    private val productRepository: ProductRepository
) {
    /**
     * Returns, per type, the kept entries paired with that type's asset count after date and
     * filter checks but before trimming. A null groupLimit means nothing is trimmed.
     */
    suspend operator fun invoke(
        actor: User,
        groupLimit: Int? = null,
        filter: (DecorationAsset) -> Boolean = { true }
    ): Map<DecorationAsset.Type, Pair<List<ActorDecorationAsset>, Int>> {
        val now = EloClock.now()

        val decorationAssets = decorationAssetRepository.getDecorationAssets()
            .filter { now >= it.startDate && (it.endDate == null || now < it.endDate) }
            .filter(filter)
        val grouped = decorationAssets.groupBy { it.type }
        // Profile headers with no limit keep repository order. Every other case puts new assets
        // first, keeping ties in their original order, then takes up to groupLimit. For example,
        // limit 2 over [old A, new B, old C] yields [B, A] with count 3.
        val filtered = grouped.mapValues { (type, items) ->
            if (type == DecorationAsset.Type.ProfileHeaderPuzzle && groupLimit == null) {
                // Return all profile headers when no limit is specified
                items to items.size
            } else {
                val sorted = items.sortedBy { if (it.isNew(now)) 0 else 1 }
                val taken = sorted.take(groupLimit ?: sorted.size)
                taken to items.size
            }
        }

        // Collects package ids only from kept assets whose condition is TotalGameMatchCount, so
        // scoring is fetched in one call for just those games. The set drops duplicates.
        val totalGameMatchIds = mutableSetOf<String>()
        filtered.values.forEach { (items, _) ->
            items.forEach {
                it.packageId?.takeIf { _ ->
                    it.purchaseCondition?.type == PurchaseConditionType.TotalGameMatchCount
                }?.let(totalGameMatchIds::add)
            }
        }

        val absGameScorings = scoringManager.absGameScorings(actor.userId, totalGameMatchIds)
        // A null played count is treated as 0.
        val totalPlayedCount = scoringManager.totalPlayedCount.value ?: 0

        val puzzleGameIds = mutableSetOf<String>()
        filtered.values.forEach { (items, _) ->
            items.forEach {
                it.packageId?.takeIf { _ ->
                    it.purchaseCondition?.type?.isPuzzle == true
                }?.let(puzzleGameIds::add)
            }
        }

        // Keyed by gameId so each asset's package can be looked up directly. If an id repeats, the
        // last entry wins.
        val puzzleCounts = getPuzzlePieceCounts(actor.userId, puzzleGameIds).associateBy { it.gameId }
        // Whole days between account creation and now. A missing creationDate falls back to now,
        // giving 0. For example, creation on epoch day 19000 and now on day 19030 gives 30.
        val eloAge = (now.epochDay - (actor.creationDate?.time ?: EloClock.currentTimeMillis()).toZonedDateTime().epochDay).toInt()
        val collectedAssets = actor.decorationAssets?.toSet() ?: emptySet()
        // The total comes from the hearts use case. The per-user value is the user's own Heart
        // holding.
        val totalEloSupport = getHeartsCountUseCase().toInt()
        val eloSupport = actorHeartsCount()

        return filtered.mapValues { (_, entry) ->
            val (assets, totalCount) = entry
            val actorAssets = assets.map { asset ->
                val actorCount = when (asset.purchaseCondition?.type) {
                    null -> 0
                    PurchaseConditionType.PuzzlePieceBlue -> puzzleCounts[asset.packageId]?.blue ?: 0
                    PurchaseConditionType.PuzzlePieceSilver -> puzzleCounts[asset.packageId]?.silver ?: 0
                    PurchaseConditionType.PuzzlePieceGold -> puzzleCounts[asset.packageId]?.gold ?: 0
                    PurchaseConditionType.PuzzlePieceRuby -> puzzleCounts[asset.packageId]?.ruby ?: 0
                    PurchaseConditionType.TotalGameMatchCount -> absGameScorings[asset.packageId]?.statistic?.total ?: 0
                    PurchaseConditionType.TotalMatchCount -> totalPlayedCount
                    PurchaseConditionType.Premium -> if (actor.premium) 1 else 0
                    PurchaseConditionType.EloAge -> eloAge
                    PurchaseConditionType.EloSupport -> eloSupport
                    PurchaseConditionType.EloTotalSupport -> totalEloSupport
                }
                ActorDecorationAsset(
                    asset = asset,
                    owned = collectedAssets.contains(asset.identifier),
                    purchaseConditionCount = actorCount
                )
            }
            actorAssets to totalCount
        }
    }

    private suspend fun actorHeartsCount(): Int {
        // Only the first Heart holding is read, and the result is 0 when there is none.
        return productRepository.getHoldings().firstOrNull { it.asset == Asset.Heart }?.count?.toInt() ?: 0
    }

    suspend operator fun invoke(
        actor: User,
        identifier: String
    ): ActorDecorationAsset? {
        val decorationAsset = decorationAssetRepository.getDecorationAsset(identifier) ?: return null

        // Unlike the batch path, scoring is fetched for any packageId, whatever the condition
        // type.
        val absGameScoring = decorationAsset.packageId?.let { gameId ->
            scoringManager.absGameScorings(actor.userId, listOf(gameId))[gameId]
        }

        // Puzzle counts are fetched only for puzzle conditions, and only the first result is used.
        val absPuzzleGameCount = decorationAsset.packageId
            ?.takeIf { decorationAsset.purchaseCondition?.type?.isPuzzle == true }
            ?.let { gameId -> getPuzzlePieceCounts(actor.userId, listOf(gameId)) }
            ?.firstOrNull()

        val totalPlayedCount = scoringManager.totalPlayedCount.value ?: 0
        // Same day difference as the batch path, using a fresh clock read.
        val eloAge = (EloClock.now().epochDay - (actor.creationDate?.time ?: EloClock.currentTimeMillis()).toZonedDateTime().epochDay).toInt()

        val actorCount = when (decorationAsset.purchaseCondition?.type) {
            null -> 0
            PurchaseConditionType.PuzzlePieceBlue -> absPuzzleGameCount?.blue ?: 0
            PurchaseConditionType.PuzzlePieceSilver -> absPuzzleGameCount?.silver ?: 0
            PurchaseConditionType.PuzzlePieceGold -> absPuzzleGameCount?.gold ?: 0
            PurchaseConditionType.PuzzlePieceRuby -> absPuzzleGameCount?.ruby ?: 0
            PurchaseConditionType.TotalGameMatchCount -> absGameScoring?.statistic?.total ?: 0
            PurchaseConditionType.TotalMatchCount -> totalPlayedCount
            PurchaseConditionType.Premium -> if (actor.premium) 1 else 0
            PurchaseConditionType.EloAge -> eloAge
            // Holdings and the hearts total are fetched only when the condition needs them.
            PurchaseConditionType.EloSupport -> actorHeartsCount()
            PurchaseConditionType.EloTotalSupport -> getHeartsCountUseCase().toInt()
        }

        return ActorDecorationAsset(
            asset = decorationAsset,
            owned = actor.decorationAssets?.contains(identifier) ?: false,
            purchaseConditionCount = actorCount
        )
    }
}
