/*
 * Builds the game-start suggestions from a ranked pool of candidate game ids and resolves the
 * deeplinked game alongside them. onboardingPackageIds joins three sources in order: configured
 * preferred ids, ids from friends' active matches and a random catalogue sample. invoke filters
 * that pool against the catalogue, removes duplicates, and returns up to six games plus the
 * deeplink game, which may be null.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.onboarding.OnboardingRepository
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.activeMatchCount
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.gamestart.domain.models.GameStartGame

/**
 * Picks the games suggested at game start, plus the deeplinked game.
 */
class GameSuggestionsUseCase(
    private val configManager: ConfigManager,
     private val gamePackageManager: GamePackageRepository,
    private val onlineStatusManager: OnlineStatusManager,
    private val scoringManager: ScoringManager,
    private val onboardingRepository: OnboardingRepository,

    ) {

    private suspend fun onboardingPackageIds(
        onlineStatusManager: OnlineStatusManager,
        catalogue: Map<String, GameStartGame>
    ): Collection<String> {
        val config = configManager.appConfiguration.onboarding

        // Pairs of game id and active match count, sorted so the ids with the most matches come
        // first.
        val friendsPopularPackages = onlineStatusManager
            .activeMatchCount()
            .toList()
            .sortedByDescending { it.second }
            .limit(20)
            .map { it.first }

        // The order is shuffled on each call, so this tail of the pool can differ between calls.
        val catalogueSample = catalogue.values.shuffled()
            .map { it.gameId }
            .limit(20)

        // The order sets priority: distinct in invoke keeps the first occurrence, so preferred ids
        // beat friends' picks, which beat random ones.
        return (config?.preferredOnboardingPackageIds.orEmpty()) + friendsPopularPackages + catalogueSample
    }

    suspend operator fun invoke(
        actorUser: User,
        catalogue: Map<String, GameStartGame>,
    ): Pair<List<GameStartGame>, GameStartGame?> {
        val onboardingPackages = onboardingPackageIds(onlineStatusManager, catalogue)

        // Keep ids whose game has a package that is not room-only
        val makeSuggestions =
            onboardingPackages.filter { id -> catalogue[id]?.gamePackage?.let { GameCategory.RoomOnly !in it.tags } == true }
                .distinct()
                .limit(7)
                .toMutableList()
        // Remove deeplink game from suggestions
        val deeplinkGameId = onboardingRepository.deeplinkGameId ?: "tictactoe"
        // Seven ids are taken so that six still remain after the deeplink id is removed; if the
        // deeplink id was not among them, limit(6) below drops the extra one. Ids missing from the
        // catalogue or without a package were already dropped by the == true check.
        makeSuggestions.remove(deeplinkGameId)

        val deeplinkGame = catalogue[deeplinkGameId]

        val suggestions = makeSuggestions
            .mapNotNull { catalogue[it] }

        return suggestions
            .limit(6) to deeplinkGame
    }
}
