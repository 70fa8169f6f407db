/*
 * Builds a Title for display from achievement metadata, taking the level-specific name, colours
 * and badge effect from AchievementMeta at the given level.
 */
package com.obledex.app.core.business.achievement.model

/**
 * Uses the origin and timestamp of the stored achievement.
 */
fun titleOf(achievement: Achievement, meta: AchievementMeta) =
    Title(
        id = achievement.id,
        level = achievement.level,
        name = meta.titleName(achievement.level),
        origin = achievement.origin,
        textColor = meta.textColors[achievement.level],
        backgroundColor = meta.backgroundColors[achievement.level],
        badgeEffect = meta.badgeEffect(achievement.level),
        timestamp = achievement.timestamp.time,
    )

/**
 * Unlike the overload above, origin comes from the metadata and no timestamp is passed, for a
 * title known only by id and level.
 */
fun titleOf(id: String, level: Int, meta: AchievementMeta) =
    Title(
        id = id,
        level = level,
        name = meta.titleName(level),
        origin = meta.origin,
        textColor = meta.textColors[level],
        backgroundColor = meta.backgroundColors[level],
        badgeEffect = meta.badgeEffect(level),
    )
