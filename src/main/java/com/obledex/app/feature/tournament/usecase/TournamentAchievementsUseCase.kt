/*
 * Builds a user's tournament achievement list in three steps. First one batched `listAchievements`
 * call fetches the four names for the user. Then each origin is parsed into a mode and a game
 * package id, and one batched package lookup resolves those ids. Achievements whose origin or
 * package cannot be resolved are dropped, and the rest are sorted newest first.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.achievement.AchievementSelector
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.gamepackage.api.gamePackages
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.tournament.domain.TournamentAchievements
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement

class TournamentAchievementsUseCase(
    private val achievementManager: AchievementManager,
    private val gamePackageManager: GamePackageManager
) {

    /**
     * Three non-trophy entries followed by one trophy entry; the last element is what marks a
     * result as a trophy, so new names must keep the trophy entry at the end.
     */
    private val names = listOf(
        TournamentAchievements.achievementName(1, false),
        TournamentAchievements.achievementName(2, false),
        TournamentAchievements.achievementName(3, false),
        TournamentAchievements.achievementName(0, true),
    )

    suspend operator fun invoke(userId: String): List<TournamentAchievement> {
        // A single query covers every name, so there is one round trip per user rather than one
        // per achievement.
        val achievements = achievementManager.listAchievements(
            names.map { AchievementSelector.ByUser(userId = userId, name = it) }
        )
        return achievements
            .mapNotNull { achievement ->
                // Origin is colon-separated: index 1 holds the game package id, index 2 the mode.
                val parts = achievement.origin.split(":")
                // Origins with fewer than three colon-separated parts yield null here and are
                // silently left out.
                parts.getOrNull(2)?.let { mode ->
                    parts.getOrNull(1)?.let { gamePackage ->
                        Triple(mode, gamePackage, achievement)
                    }
                }
            }
            .let { data ->
                val gamePackages = gamePackageManager.gamePackages(data.map { it.second }).toMap { it.id }
                data.mapNotNull { (mode, gamePackageId, achievement) ->
                    val gamePackage = gamePackages[gamePackageId] ?: return@mapNotNull null
                    TournamentAchievement(
                        mode = mode,
                        level = achievement.level,
                        isTrophee = achievement.name == names.last(),
                        gamePackage = gamePackage,
                        timestamp = achievement.levelReached ?: achievement.timestamp,
                    )
                }
                    .sortedByDescending { it.timestamp.time }
            }
    }
}
