/*
 * Turns the online active-match counts per game into ActiveMatchCount values with an estimated
 * player total, taking each game's maximum player count from the catalogue for the default locale.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.utils.lerp
import com.obledex.app.feature.gamestart.domain.models.ActiveMatchCount

import java.util.Locale

import kotlin.math.roundToInt
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ActiveMatchCountUseCase(
    private val onlineStatusManager: OnlineStatusManager,
    private val gamePackageRepository: GamePackageRepository,
) {
    /**
     * Drawn once per instance between 0.8 and 1.15, so it scales every estimate this object makes
     * by the same amount.
     */
    private val randomSalt = lerp(0.8f, 1.15f, Random.nextFloat())

    suspend operator fun invoke(
        interval: Duration = 30.seconds,
        gameIds: Set<String>? = null
    ): Flow<Map<String, ActiveMatchCount>> {
        // The catalogue is read once per call, so every emission of the returned flow uses that
        // snapshot.
        val games = gamePackageRepository.catalogue(Locale.getDefault()).associateBy { it.id }
        // Null gameIds keeps every game, while an empty set keeps none; games missing from the
        // catalogue become ActiveMatchCount.Zero.
        return onlineStatusManager.activeMatchCount(interval).map { matches ->
            matches
                .filterKeys { gameIds?.contains(it) ?: true }
                .mapValues { activeMatchCount(it.key, it.value, games) }
        }
    }

    internal fun activeMatchCount(
        packageId: String,
        activeMatches: Int,
        gamePackages: Map<String, GamePackage>
    ): ActiveMatchCount {
        val gp = gamePackages[packageId] ?: return ActiveMatchCount.Zero

        // Estimated players per match, scaled by the per-instance random salt
        val f = 2 + (gp.maxPlayerCount - 2) * 0.25f * randomSalt

        // For example, maxPlayerCount 6 and salt 1.0 give f = 2 + 4 × 0.25 = 3, so 10 matches
        // yield 30 players.
        return ActiveMatchCount(activeMatches, (activeMatches * f).roundToInt())
    }
}
