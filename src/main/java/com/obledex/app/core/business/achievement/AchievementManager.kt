/*
 * Declares the suspending contract for achievement data: definitions and metas looked up by origin
 * and name, user achievements listed through selectors, batches of progress turned into consumed
 * results, titles fetched by id and progress streamed as a Flow.
 */
package com.obledex.app.core.business.achievement

import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.AchievementDescription
import com.obledex.app.core.business.achievement.model.AchievementMeta
import com.obledex.app.core.business.achievement.model.AchievementProgress
import com.obledex.app.core.business.achievement.model.ConsumedAchievementProgress
import com.obledex.app.core.business.achievement.model.GamePackageAchievements
import com.obledex.app.core.business.achievement.model.Title
import kotlinx.coroutines.flow.Flow

interface AchievementManager {

    suspend fun gamePackageAchievements(origin: String): GamePackageAchievements?

    suspend fun metaOf(origin: String, name: String): AchievementMeta?

    suspend fun descriptionOf(origin: String, name: String): AchievementDescription?

    suspend fun listAchievements(selectors: Collection<AchievementSelector>): List<Achievement>

    suspend fun consumeAchievementsProgress(achievementsProgress: Collection<AchievementProgress>): List<ConsumedAchievementProgress>

    /**
     * Obtaining the Flow itself suspends, so callers must be in a coroutine before they can
     * collect it.
     */
    suspend fun observeProgress(): Flow<AchievementProgress>

    /**
     * Results are keyed by title id, so callers look each title up by an id they passed in.
     */
    suspend fun listTitles(titleIds: Collection<String>): Map<String, Title>

    suspend fun listMetasOf(origin: String): List<AchievementMeta>
}
