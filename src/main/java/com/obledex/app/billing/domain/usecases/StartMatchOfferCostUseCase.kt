/*
 * Works out what starting a match costs a user for a game, either for one optional group or for a
 * collection of groups at once. Both overloads apply the same rules in the same order, and the
 * first match decides the result. Premium users play free, preview games take the premium price,
 * and the game of the week and bookmarked games are free. Otherwise a jewel price from app
 * configuration is offered only when the user holds jewels. A null cost means no offer, and the
 * game package is fetched through LazyValue only when a rule first needs it.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.allBookmarksOccupied
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.utils.EloClock

class StartMatchOfferCostUseCase(
    private val challengeManager: ChallengeManager,
    private val getHoldings: GetHoldingsUseCase,
    private val configManager: ConfigManager,
    private val gamePackageRepository: GamePackageRepository,
) {
    suspend operator fun invoke(actorUser: User, gameId: String, groupKey: Group.Key? = null): Cost? {
        val gamePackage = lazyValue { gamePackageRepository.gamePackage(gameId) }
        // This runs before the premium check, so a Beta group whose game starts in the future gets
        // no offer even for premium users.
        if (groupKey?.type == GroupType.Beta && gamePackage.value()?.startDate?.let { it.time > EloClock.currentTimeMillis() } == true) return null
        if (actorUser.premium) return Cost.Free(FreeOfCostBadge.EloPlus)
        if (gamePackage.value()?.isPreview(EloClock.currentTimeMillis()) == true) return Cost.Price(AssetPrice.eloPlus)
        if (challengeManager.gameOfTheWeek()?.gameId == gameId) return Cost.Free(FreeOfCostBadge.GameOfTheWeek)
        if (actorUser.isGameBookmarked(gameId)) return Cost.Free(FreeOfCostBadge.Bookmark)
        // Without a group there is no paid fallback, so only the free or preview cases above
        // produce a cost.
        if (groupKey == null) return null
        // A user with a free bookmark slot gets no jewel offer unless the game is room-only. A
        // missing package counts as room-only here.
        if (!actorUser.allBookmarksOccupied && gamePackage.value().isNotRoomOnly()) return null
        val hasJewel = getHoldings().any { it.asset == Asset.Jewel }
        return if (hasJewel) Cost.Price(AssetPrice(Asset.Jewel, configManager.appConfiguration.costs.startMatch)) else null
    }

    suspend operator fun invoke(actorUser: User, gameId: String, groupKeys: Collection<Group.Key>): Map<Group.Key, Cost?> {
        val gamePackage = lazyValue { gamePackageRepository.gamePackage(gameId) }
        // The filter below reads this only for Beta keys, because `&&` short-circuits. So the
        // package is not fetched for this check unless a Beta key is present.
        val isNotStarted = lazyValue { gamePackage.value()?.startDate?.let { it.time > EloClock.currentTimeMillis() } == true }
        // Beta groups of a game that has not started yet always end up without an offer
        val filteredGroupKeys =
            groupKeys
                .filter { key -> key.type == GroupType.Beta && isNotStarted.value() }
                .map { key -> key to null }

        // The filtered pairs come after `+`, so they overwrite the cost set by associateWith. For
        // example, an unstarted Beta key A and key B give {A: null, B: Free} here.
        if (actorUser.premium) return groupKeys.associateWith { Cost.Free(FreeOfCostBadge.EloPlus) } + filteredGroupKeys
        if (gamePackage.value()?.isPreview(EloClock.currentTimeMillis()) == true) return groupKeys.associateWith { Cost.Price(AssetPrice.eloPlus) } + filteredGroupKeys
        if (challengeManager.gameOfTheWeek()?.gameId == gameId) return groupKeys.associateWith { Cost.Free(FreeOfCostBadge.GameOfTheWeek) } + filteredGroupKeys
        if (actorUser.isGameBookmarked(gameId)) return groupKeys.associateWith { Cost.Free(FreeOfCostBadge.Bookmark) } + filteredGroupKeys
        // Keys outside the filter are left out of the map rather than mapped to null, so map[key]
        // still yields null for them.
        if (!actorUser.allBookmarksOccupied && gamePackage.value().isNotRoomOnly()) return emptyMap<Group.Key, Cost?>() + filteredGroupKeys
        val hasJewel = getHoldings().any { it.asset == Asset.Jewel }
        return if (hasJewel) {
            val cost = Cost.Price(AssetPrice(Asset.Jewel, configManager.appConfiguration.costs.startMatch))
            groupKeys.associateWith { cost } + filteredGroupKeys
        } else {
            emptyMap<Group.Key, Cost?>() + filteredGroupKeys
        }
    }

    /**
     * This is true only for a non-null package whose tags are non-null and lack RoomOnly.
     */
    private fun GamePackage?.isNotRoomOnly(): Boolean {
        return this?.tags?.none { it == GameCategory.RoomOnly } ?: false
    }

    private fun <T> lazyValue(fetcher: suspend () -> T): LazyValue<T> = LazyValue(fetcher)

    /**
     * Memoizes the fetcher result on the first value() call, and later calls return the stored
     * result without fetching again.
     */
    class LazyValue<T>(private val fetcher: suspend () -> T) {
        private var value: Any?

        init {
            value = NullValue
        }

        @Suppress("UNCHECKED_CAST")
        suspend fun value(): T {
            // The Unit sentinel tells "not fetched" apart from a fetched null, so a null result is
            // stored and not fetched again.
            if (value == NullValue) {
                value = fetcher()
            }

            return value as T
        }

        companion object {
            // Marks a value that has not been fetched yet
            private val NullValue = Unit
        }
    }
}
