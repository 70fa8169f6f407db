package com.obledex.app.game.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.allBookmarksOccupied
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.utils.EloClock

/**
 * Rules:
 *
 * Accepting a match costs:
 * - Free for premium users
 * - Game of the week is free to play
 * - Free for bookmarked games
 * - When all of the user's bookmarks are occupied already
 * or when the game is room only, the user can pay with Jewels to play it
 * - The host of the challenge does not need to pay
 */
class AcceptMatchCostUseCase(
    private val challengeManager: ChallengeManager,
    private val getHoldingsUseCase: GetHoldingsUseCase,
    private val configManager: ConfigManager,
) {

  suspend operator fun invoke(
      actorUser: User,
      gamePackage: GamePackage,
      creatorId: String,
      round: Int = 1,
  ): Cost? {
    // The first matching branch wins. For example, the creator of a preview game gets null, and a
    // premium user never gets the preview price.
    return when {
      // Rounds after the first of an auto-revenge game return null before any other rule runs.
      round > 1 && gamePackage.autoRevenge -> {
        null
      }
      actorUser.userId == creatorId -> {
        null
      }
      actorUser.premium -> {
        Cost.Free(FreeOfCostBadge.EloPlus)
      }
      // A preview game is priced as an EloPlus purchase rather than in Jewels.
      gamePackage.isPreview(EloClock.currentTimeMillis()) -> {
        Cost.Price(AssetPrice.eloPlus)
      }
      gamePackage.id == challengeManager.gameOfTheWeek()?.gameId -> {
        Cost.Free(FreeOfCostBadge.GameOfTheWeek)
      }
      actorUser.isGameBookmarked(gamePackage.id) -> {
        Cost.Free(FreeOfCostBadge.Bookmark)
      }
      // Holding no Jewels gives null. Jewels are charged only when all bookmarks are occupied or
      // the game is tagged RoomOnly.
      getHoldingsUseCase().any { it.asset == Asset.Jewel } -> {
        if (actorUser.allBookmarksOccupied || gamePackage.tags.any { it == GameCategory.RoomOnly }) {
          Cost.Price(
              AssetPrice(
                  asset = Asset.Jewel,
                  amount = configManager.appConfiguration.costs.acceptMatch,
              ),
          )
        } else {
          null
        }
      }
      else -> {
        null
      }
    }
  }
}
