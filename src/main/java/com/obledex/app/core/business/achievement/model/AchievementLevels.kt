package com.obledex.app.core.business.achievement.model

/**
 * Collection of [achievement levels][AchievementLevel] for a specific achievement.
 *
 * @param levels levels of the achievement
 * @param progressLevel user current progress level or null
 * @param levelReached ultimate level user has reached or null if not reached
 */
class AchievementLevels(
    levels: List<AchievementLevel>,
    progressLevel: Int? = null,
    levelReached: Int? = null,
) : Iterable<AchievementLevel> {

    private val levels: List<AchievementLevel>

    private val progressLevelIndex: Int
    val levelReachedIndex: Int
    val currentLevelIndex: Int

    init {
        // Levels are 1-based, so levelReached 3 gives index 2 and null gives -1.
        levelReachedIndex = if (levelReached == null) -1 else levelReached - 1
        // Any level with progress matches, so the first one carrying progress wins; otherwise
        // match by level number, or -1.
        progressLevelIndex = levels
            .indexOfFirst { level -> if (level.progress == null) level.level == progressLevel else true }
        // With no progress, falls back to the reached index clamped to 0, so currentLevel is the
        // first level, or null for an empty list.
        currentLevelIndex = if (progressLevelIndex >= 0) progressLevelIndex else levelReachedIndex.coerceAtLeast(0)

        // Incoming enabled flags are ignored: reached index 1 and progress index 3 enable
        // positions 0 to 3.
        this.levels = levels.mapIndexed { index, level ->
            AchievementLevel(
                level = level.level,
                levelCount = level.levelCount,
                progress = level.progress,
                effect = level.effect,
                text = level.text,
                textColors = level.textColors,
                backgroundColors = level.backgroundColors,
                enabled = index <= levelReachedIndex || index <= progressLevelIndex,
            )
        }
    }

    /**
     * Throws for an out-of-range index, unlike the nullable getters.
     */
    operator fun get(index: Int): AchievementLevel {
        return levels[index]
    }

    /**
     * The number of levels contained in this collection.
     */
    val size: Int
        get() = levels.size

    /**
     * The current level of this achievement or null.
     */
    val currentLevel: AchievementLevel?
        get() = levels.getOrNull(currentLevelIndex)

    /**
     * The current progress level of this achievement or null.
     */
    val progressLevel: AchievementLevel?
        get() = levels.getOrNull(progressLevelIndex)

    /**
     * Whether any level of this achievement has been reached.
     */
    val isEquippable: Boolean
        get() = levelReachedIndex >= 0

    override fun iterator(): Iterator<AchievementLevel> {
        return levels.iterator()
    }
}
