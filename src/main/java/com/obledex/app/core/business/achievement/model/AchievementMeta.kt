/*
 * Combines a localization entry with an achievement description to produce per-level display data:
 * titles, badge effects, rewards, explanation text, visibility and color lists. Levels are
 * 1-based, and each lookup either clamps or range-checks the level against its list. levels()
 * calls titleName and badgeEffect once per entry of description.counts and shares the two
 * ColorList fields across every entry it builds.
 */
package com.obledex.app.core.business.achievement.model

import androidx.core.math.MathUtils
import com.obledex.app.core.ColorUtils
import com.squareup.moshi.JsonClass
import java.text.NumberFormat
import java.util.regex.Pattern

@JsonClass(generateAdapter = true)
class AchievementMeta(
    val localization: GamePackageAchievements.Localizations.Entry?,
    val description: AchievementDescription,
    textColor: Int = 0,
    backgroundColor: Int = 0,
    val origin: String,
    val iconUri: String? = null,
) {
    val name
        get() = description.name

    /**
     * The constructor's textColor is the primary color, and each badge text color string is parsed
     * with it as the fallback; an empty list becomes null rather than an empty array.
     */
    val textColors = ColorList(
        textColor,
        description.badgeTextColors?.map {
            ColorUtils.safeParseColor(
                it,
                textColor
            )
        }?.ifEmpty { null }?.toIntArray()
    )

    /**
     * Built the same way as textColors, with backgroundColor as both the primary color and the
     * parse fallback.
     */
    val backgroundColors = ColorList(
        backgroundColor,
        description.badgeBgColors?.map {
            ColorUtils.safeParseColor(
                it,
                backgroundColor
            )
        }?.ifEmpty { null }?.toIntArray()
    )

    /**
     * Picks the localized title at index level-1, clamped to the list: with three titles, level 5
     * reads index 2 and level 0 reads index 0. Null or empty titles fall back to description.name.
     * A collectable achievement whose currentLevel is above 1 gets a count prefix, e.g. "3x Name".
     */
    fun titleName(level: Int, currentLevel: Int = level): String {
        val name = localization?.titles?.takeIf { it.isNotEmpty() }
            ?.let { it[MathUtils.clamp(level - 1, 0, it.size - 1)] }
            ?: description.name

        return if (description.collectable == true && currentLevel > 1) "${currentLevel}x $name"
        else name
    }

    /**
     * Uses the same clamped 1-based indexing as titleName; an empty list or the literal "none"
     * yields null.
     */
    fun badgeEffect(level: Int): String? = description.badgeEffects?.ifEmpty { null }
        ?.let { it[MathUtils.clamp(level - 1, 0, it.size - 1)] }
        ?.let { if ("none" == it) null else it }

    /**
     * Unlike titleName, this does not clamp: levels outside 1..rewards.size return null.
     */
    fun reward(level: Int) = localization?.rewards?.let { if (level < 1 || level > (it.size)) null else it[level - 1] }

    /**
     * A title's level is shifted down by one before the lookup, whereas the achievement overload
     * passes the level unchanged, or 0 for null.
     */
    fun explanation(title: Title, numberFormat: NumberFormat) =
        explanation(description.levelProgressCount(title.level - 1), numberFormat)

    fun explanation(achievement: Achievement?, numberFormat: NumberFormat) =
        explanation(description.levelProgressCount(achievement?.level ?: 0), numberFormat)

    fun explanation(counts: Int, numberFormat: NumberFormat): String? {
        // Returns null when there is no localized explanation.
        val originExplanation = localization?.explanation ?: return null

        val matcher = EXPLANATION_TEMPLATE_PATTERN.matcher(originExplanation)
        val buffer = StringBuffer()

        // Only {{counts}} is replaced. Other placeholders get no appendReplacement, so the next
        // append copies them through verbatim.
        while (matcher.find()) {
            val name = matcher.group(1)
            when (name) {
                "counts" -> matcher.appendReplacement(buffer, numberFormat.format(counts))
            }
        }

        matcher.appendTail(buffer)

        return buffer.toString()
    }

    /**
     * A hidden achievement stays invisible until level 1 is reached; when minimumLevel is set, the
     * reached level (0 for null) must be at least that value.
     */
    fun isVisible(achievement: Achievement?) = !(description.hidden == true && (achievement?.level ?: 0) == 0)
            && (description.minimumLevel?.let { it <= (achievement?.level ?: 0) } ?: true)

    /**
     * Builds one entry per element of description.counts. With withProgress, curProgress is -1 for
     * a null achievement, so no entry matches it; otherwise only the entry whose level equals
     * curProgress carries partProgress. For a collectable achievement, every entry reports the
     * reached level, and enabled is the same for all entries.
     */
    fun levels(achievement: Achievement?, withProgress: Boolean = true): AchievementLevels {
        val numerationMax = description.counts.size
        val curProgress = if (withProgress) {
            achievement?.progressLevel(description) ?: -1
        } else {
            null
        }
        val partProgress = if (withProgress) {
            achievement?.computeProgress(description)
        } else {
            null
        }

        return AchievementLevels(
            levels = (1..numerationMax).map { level ->
                AchievementLevel(
                    level = if (description.collectable == true && achievement != null) achievement.level else level,
                    levelCount = numerationMax,
                    progress = if (curProgress != null && level == curProgress) partProgress else null,
                    effect = badgeEffect(level),
                    text = titleName(level, achievement?.level ?: 0),
                    textColors = textColors,
                    backgroundColors = backgroundColors,
                    enabled = (achievement?.level ?: 0) > 0 || achievement?.progress != null
                )
            },
            progressLevel = curProgress,
            levelReached = achievement?.level,
        )
    }

    companion object {
        // Matches "{{key}}" placeholders in the localized explanation.
        private val EXPLANATION_TEMPLATE_PATTERN: Pattern = Pattern.compile("\\{\\{(\\w*)\\}\\}")
    }
}
