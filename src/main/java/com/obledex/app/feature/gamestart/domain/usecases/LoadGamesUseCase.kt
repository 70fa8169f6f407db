/*
 * Builds the list of games shown on the game start screen, one entry per catalogue package that
 * passes the caller's filter. Packages are fetched for the default locale and keyed by id. Active
 * match counts, a random factor, the current time and the current epoch day are each read once
 * before the loop, so every game in one call shares them. Each package then gets an estimated
 * player count, localized tags, an enabled flag, at most one promotion and a favorite flag.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import android.content.Context
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.activeMatchCount
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.lerp
import com.obledex.app.core.utils.localized
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.random.Random

class LoadGamesUseCase(
    private val gamePackageManager: GamePackageRepository,
    private val onlineStatusManager: OnlineStatusManager,
    private val context: Context
) {
    suspend operator fun invoke(
        totalPlayedCount: Int,
        groupKey: Group.Key? = null,
        gameOfTheWeek: GameOfTheWeek? = null,
        bookmarkedGameIds: Set<String>? = null,
        filter: (GamePackage) -> Boolean = { true },
    ): List<GameStartGame> {
        // associateBy keeps only the last package for a repeated id, so each id appears once in
        // the result.
        val gamePackagesById = gamePackageManager
            .catalogue(Locale.getDefault())
            .filter(filter)
            .associateBy { it.id }

        val gamePlayerCounts = onlineStatusManager.activeMatchCount()
        // The factor is drawn once per call, so every game's estimate is scaled by the same value
        // on a given load.
        val randomFactor = lerp(0.95f, 1.05f, Random.nextFloat())
        val now = EloClock.currentTimeMillis()
        val currentLocalDate = EloClock.now().epochDay

        return gamePackagesById.values.map { gamePackage ->
            val isNewUserExploring = totalPlayedCount < 5 && gamePackage.aiLevels.isNullOrEmpty()
            val gamePackageStartEpochDay = gamePackage.startDate?.toZonedDateTime()?.epochDay
            // Displayed player count, estimated from the active matches of the game
            val playerCount = run {
                // Example with maxPlayerCount 4, factor 1.0 and 10 active matches: base 0.5,
                // randomized 2.5, then 10 × 2.5 × 4.141 = 103.525, which rounds to 104. A game
                // with no active matches always shows 0.
                val base = (gamePackage.maxPlayerCount - 2) * 0.25f
                val randomized = 2 + base * randomFactor
                val activePlayers = gamePlayerCounts[gamePackage.id] ?: 0
                val simulated = (activePlayers * randomized).toDouble() * 4.141
                simulated.roundToInt()
            }
            GameStartGame(
                gamePackage = gamePackage,
                activeMatchCount = playerCount,
                tags = gamePackage.tags.localized(context),
                enabled = !isNewUserExploring && (!gamePackage.tags.contains(GameCategory.RoomOnly) || groupKey != null),
                promotion = when {
                    // The first matching branch wins, so a preview package is never shown as game
                    // of the week or new.
                    gamePackage.isPreview(now) -> GameStartGame.Promotion.Preview
                    gameOfTheWeek?.gameId == gamePackage.id -> {
                        GameStartGame.Promotion.GameOfTheWeek(until = gameOfTheWeek.endDate.toZonedDateTime())
                    }
                    // The start day counts as day 1, so the package is new while fewer than 17
                    // days are counted. A start 15 days ago gives 16 and is new; 16 days ago gives
                    // 17 and is not. A start date in the future gives a value below 1, so it also
                    // counts as new.
                    gamePackageStartEpochDay != null && currentLocalDate - gamePackageStartEpochDay + 1L < 17L -> GameStartGame.Promotion.IsNew
                    else -> null

                },
                isFavorite = bookmarkedGameIds?.contains(gamePackage.id) == true
            )
        }
    }
}
