/*
 * Convenience wrappers that build selectors or id lists and delegate to listTitles or
 * listAchievements on the manager.
 */
package com.obledex.app.core.business.achievement

import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.Title

/**
 * Null when the returned map has no entry for titleId.
 */
suspend fun AchievementManager.titleOf(titleId: String): Title? = listTitles(listOf(titleId))[titleId]

suspend fun AchievementManager.listAchievementsOf(userId: String, origin: String? = null): List<Achievement> =
    listAchievements(listOf(AchievementSelector.ByUser(userId, origin)))

/**
 * One ByUser selector per user with a null origin and the given name; the level floor applies
 * afterwards in memory, e.g. minLevel 2 keeps levels 2 and up, while null keeps all.
 */
suspend fun AchievementManager.listAchievementsOf(userIds: Collection<String>, name: String, minLevel: Int? = null): List<Achievement> =
    listAchievements(userIds.map { AchievementSelector.ByUser(it, null, name) })
        .filter { minLevel == null || it.level >= minLevel }
