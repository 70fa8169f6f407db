/*
 * Builds a user's titles row from game achievements at level 1 or higher. It returns null when
 * there are none, so the caller can leave the row out.
 */
package com.obledex.app.feature.user.domain.usecases

import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.achievement.listAchievementsOf
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.user.domain.models.TitlesItem

class LoadTitlesUseCase(
    private val achievementManager: AchievementManager,
) {
    suspend operator fun invoke(
        user: User,
        isActor: Boolean,
    ): TitlesItem? {
        val achievements = achievementManager.listAchievementsOf(user.userId)

        val gameAchievements = achievements.filter { it.level >= 1 && it.isGameAchievement }
        if (gameAchievements.isEmpty()) {
            return null
        }

        // Newest first, so limit(3) works on the three most recent; five qualifying achievements
        // give titleCount 5 but at most three title lookups.
        val sortedGameAchievements = gameAchievements.sortedByDescending { it.timestamp.time }
        val achievementIds = sortedGameAchievements.limit(3).map { it.id }
        // The map's values are sorted again by their own timestamp, newest first.
        val lastTitles = achievementManager.listTitles(achievementIds).values.sortedByDescending { it.timestamp }
        return TitlesItem(
            user = user,
            isActor = isActor,
            lastTitles = lastTitles,
            titleCount = sortedGameAchievements.size,
        )
    }
}
