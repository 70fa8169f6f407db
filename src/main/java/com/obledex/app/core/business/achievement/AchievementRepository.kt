/*
 * Declares the suspend operations for achievement data: a flow of progress updates, turning a
 * batch of progress into achievements, and listing achievements that match selectors.
 */
package com.obledex.app.core.business.achievement

import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.AchievementProgress
import kotlinx.coroutines.flow.Flow

interface AchievementRepository {
    suspend fun observeProgress(): Flow<AchievementProgress>
    suspend fun consumeAchievementsProgress(progresses: Collection<AchievementProgress>): Collection<Achievement>
    suspend fun listAchievements(selectors: Collection<AchievementSelector>): List<Achievement>
}
