/*
 * Decides what starting a match costs the acting user. It returns null in several free cases,
 * Cost.Free with a badge naming why, or Cost.Price with an asset price. invoke returns null at
 * once for rewarded matches. Otherwise it reads the holdings and the configured start-match jewel
 * price and hands them to cost. cost walks an ordered list of rules and returns at the first one
 * that applies.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.allBookmarksOccupied
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.utils.EloClock

class StartMatchCostUseCase(

    // Domain
    private val challengeManager: ChallengeManager,
    private val getHoldings: GetHoldingsUseCase,

    // Application
    private val configManager: ConfigManager,
) {

    suspend fun invoke(
        actorUser: User,
        gamePackage: GamePackage,
        round: Int = 1,
        player: PlayerInput? = null,
        wasRewardedMatch: Boolean = false,
        groupKey: Group.Key? = null,
    ): Cost? {

        // Rewarded matches return before getHoldings, so no holdings lookup happens for them.
        if (wasRewardedMatch) return null

        val holdings = getHoldings()

        // This is true only when no holding has the Jewel asset; a Jewel holding is counted by its
        // presence, whatever its amount.
        val noJewels = holdings.none { it.asset == Asset.Jewel }

        return cost(
            actorUser,
            gamePackage,
            player,
            noJewels,
            configManager.appConfiguration.costs.startMatch,
            round,
            groupKey
        )
    }

    /**
     * The order of the rules decides the result. For example, a premium user on a preview game
     * gets Free(EloPlus) because rule 3 precedes rule 4, while a non-premium user gets the ELO+
     * price. A non-premium user with no jewels who has the game bookmarked still gets
     * Free(Bookmark), since rule 6 runs before rule 8.
     */
    private fun cost(
        actorUser: User,
        gamePackage: GamePackage,
        player: PlayerInput?,
        noJewels: Boolean,
        startMatchJewelPrice: Int,
        round: Int,
        groupKey: Group.Key? = null,
    ): Cost? {
        val gameId = gamePackage.id

        // 1. AutoRevenge is for free (round >= 2)

        if (round > 1 && gamePackage.autoRevenge) return null

        // 2. Beta is for free (before start date)

        if (groupKey?.type == GroupType.Beta) {
            val beta = gamePackage.startDate
            // Beta-group games are free only while their start date lies in the future; a null
            // start date falls through to the later rules.
            if (beta != null && beta.time > EloClock.currentTimeMillis()) return null
        }

        // 3. ELO+ is for free

        if (actorUser.premium) {
            return Cost.Free(FreeOfCostBadge.EloPlus)
        }

        // 4. Preview

        if (gamePackage.isPreview(EloClock.currentTimeMillis())) {
            return Cost.Price(AssetPrice.eloPlus)
        }

        // 5. 'Game of the Week' is free

        val gotw = challengeManager.gameOfTheWeek()

        if (gotw?.gameId == gameId) {
            return Cost.Free(FreeOfCostBadge.GameOfTheWeek)
        }

        // 6. Bookmarks are free

        if (actorUser.isGameBookmarked(gameId)) {
            return Cost.Free(FreeOfCostBadge.Bookmark)
        }

        // 7. AI is for free (if not npc)

        if (player?.type == PlayerType.AI && player.npcId == null) {
            // AI opponents without an npcId are free, while NPC opponents continue on to the jewel
            // rules.
            return null
        }

        // 8. No jewels, no matches

        if (noJewels) return null

        // 9. If there are free slots, it is free

        if (!actorUser.allBookmarksOccupied) {
            // With a free bookmark slot, only RoomOnly-tagged games go on to be priced; for
            // example, an untagged game returns null here.
            val isRoomOnly = gamePackage.tags.any { it == GameCategory.RoomOnly }
            if (!isRoomOnly) return null
        }

        // This is reached only when the user holds jewels and either every bookmark slot is taken
        // or the game is RoomOnly; the amount comes from the startMatch cost in the app
        // configuration.
        return Cost.Price(
            AssetPrice(
                asset = Asset.Jewel,
                amount = startMatchJewelPrice
            )
        )
    }
}
