/*
 * Prices and performs the replacement of one of a user's game bookmarks. Every cost path first
 * needs a jewel holding from `productRepository`; without one it reports no cost. Temporary
 * bookmarks have no cost, premium users get a free cost, and others pay the absolute jewel amount
 * of the `ChangeGameBookmark` action when it exists and is applicable. `invoke` prices the
 * bookmark at the given index and rejects the change if a price cannot be covered. It then stores
 * a new bookmark at that index through one of two `ActorManager` calls.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.billing.domain.models.jewelPrice
import com.obledex.app.billing.domain.models.jewels
import com.obledex.app.billing.domain.models.price
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.User
import java.util.Date
import kotlin.math.abs

class ChangeFavoriteGameUseCase(
    private val actorManager: ActorManager,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val productRepository: ProductRepository
){

    /**
     * Counts the first Jewel holding as an `Int`, or returns null when there is none; the cost
     * methods treat null as "no pricing".
     */
    private suspend fun getJewels(): Int? {
        return productRepository.getHoldings().firstOrNull { it.asset == Asset.Jewel }?.count?.toInt()
    }

    suspend fun costs(actor: User, gameBookmarks: List<GameBookmark>): Map<Int, Cost?> {
        // Without a jewel holding no bookmark is priced, so the map is empty rather than filled
        // with nulls.
        getJewels() ?: return emptyMap()
        val action = productRepository.queryActions(listOf(AssetActionId.ChangeGameBookmark)).firstOrNull()
        if(action == null || !action.applicable) return emptyMap()
        // `abs` turns a signed action amount into a positive price, e.g. -30 jewels becomes a
        // price of 30.
        val price = Cost.Price(AssetPrice(
            asset = Asset.Jewel,
            amount = abs(action.assets.jewels)
        ))
        // Keys are list positions, e.g. a temporary bookmark followed by another type gives {0:
        // null, 1: price} for a non-premium user.
        return gameBookmarks.mapIndexed { index, gameBookmark ->
            if (gameBookmark.type == GameBookmarkType.Temporary) {
                index to null
            } else {
                index to if(actor.premium) Cost.Free(FreeOfCostBadge.EloPlus) else price
            }
        }.toMap()
    }

    /**
     * Looks the bookmark up by index in `actor.gameBookmarks`; a null list or an out-of-range
     * index yields null.
     */
    suspend fun cost(actor: User, index: Int): Cost? {
        getJewels() ?: return null
        val gameBookmarks = actor.gameBookmarks ?: return null
        val gameBookmark = gameBookmarks.getOrNull(index) ?: return null

        // tictactoe bookmarks have no change cost
        if (gameBookmark.packageId == "tictactoe") return null

        if (gameBookmark.type == GameBookmarkType.Temporary) return null
        // The premium check comes before the action query, so premium users get a free cost even
        // if the action is missing or not applicable.
        if(actor.premium) return Cost.Free(FreeOfCostBadge.EloPlus)
        val action = productRepository.queryActions(listOf(AssetActionId.ChangeGameBookmark)).firstOrNull()
        if(action == null || !action.applicable) return null
        return Cost.Price(AssetPrice(
            asset = Asset.Jewel,
            amount = abs(action.assets.jewels)
        ))
    }

    suspend fun cost(actor: User, gameBookmark: GameBookmark): Cost? {
        getJewels() ?: return null

        // tictactoe bookmarks have no change cost
        if (gameBookmark.packageId == "tictactoe") return null

        if (gameBookmark.type == GameBookmarkType.Temporary) return null
        if(actor.premium) return Cost.Free(FreeOfCostBadge.EloPlus)
        val action = productRepository.queryActions(listOf(AssetActionId.ChangeGameBookmark)).firstOrNull()
        if(action == null || !action.applicable) return null
        return Cost.Price(AssetPrice(
            asset = Asset.Jewel,
            amount = abs(action.assets.jewels)
        ))
    }

    /**
     * Returns null only when a price exists and the holding check fails; otherwise it returns the
     * stored bookmark.
     */
    suspend operator fun invoke(index: Int, gameId: String, type: GameBookmarkType): GameBookmark? {
        val actor = actorManager.actorUser()
        val cost = cost(actor, index)
        // Only a cost with a jewel price produces a price; a free or null cost skips the holding
        // check.
        val price = cost?.price?.jewelPrice?.let { AssetPrice(
            asset = Asset.Jewel,
            amount = it
        ) }
        if (price != null && !checkSufficientHoldingAmount(price)) {
            return null
        }

        // Stamped with the current time, this bookmark replaces whatever sits at the index.
        val updatedGameBookmark = GameBookmark(
            packageId = gameId,
            creationDate = Date(),
            type = type
        )

        // Queries the holding again, so the storing call chosen reflects the holding now, not when
        // the cost was computed.
        return if (getJewels() != null) {
            actorManager.setGameBookmark(index, updatedGameBookmark)
            updatedGameBookmark
        } else {
            actorManager.updateGameBookmark(index, updatedGameBookmark)
            updatedGameBookmark
        }
    }
}
