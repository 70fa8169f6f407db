/*
 * Prices accepting a match offer by loading the game by id, then checking cases in order and
 * returning the first that applies. The creator and beta-group cases give null, premium,
 * game-of-the-week and bookmarks give free costs, and jewels are charged last.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.utils.EloClock

class AcceptMatchOfferCostUseCase(
    private val challengeManager: ChallengeManager,
    private val getHoldingsUseCase: GetHoldingsUseCase,
    private val configManager: ConfigManager,
    private val gamePackageRepository: GamePackageRepository,
){

  suspend operator fun invoke(
      actorUser: User,
      gameId: String,
      creatorId: String,
      groupKey: Group.Key?,
  ): Cost? {

    // If the repository cannot resolve the game id, the result is null before any rule runs.
    val gamePackage = gamePackageRepository.gamePackage(gameId) ?: return null

    return when {
      // A missing startDate counts as 0L, so it is never in the future; a start one day ahead of
      // now makes this branch return null.
      groupKey?.type == GroupType.Beta && gamePackage.startDate?.time ?: 0L > EloClock.currentTimeMillis() -> {
        null
      }
      actorUser.userId == creatorId -> {
        null
      }
      groupKey?.type == GroupType.Beta -> {
        null
      }
      actorUser.premium -> {
        Cost.Free(FreeOfCostBadge.EloPlus)
      }
      gamePackage.isPreview(EloClock.currentTimeMillis()) -> {
        Cost.Price(AssetPrice.eloPlus)
      }
      gameId == challengeManager.gameOfTheWeek()?.gameId -> {
        Cost.Free(FreeOfCostBadge.GameOfTheWeek)
      }
      actorUser.isGameBookmarked(gameId) -> {
        Cost.Free(FreeOfCostBadge.Bookmark)
      }
      // Without a group key the jewel price is never offered, even to users who hold jewels.
      groupKey == null -> {
        null
      }
      // Holdings are fetched only after every earlier case fails; any jewel holding prices the
      // match at the configured acceptMatch amount.
      getHoldingsUseCase().any { it.asset == Asset.Jewel } -> {
        Cost.Price(
            AssetPrice(
                asset = Asset.Jewel,
                amount = configManager.appConfiguration.costs.acceptMatch,
            ),
        )
      }
      else -> {
        null
      }
    }
  }
}
