/*
 * Pairs a title with its game name and meta, computing the explanation once with the
 * default-locale number format.
 */
package com.obledex.app.achievement.viewmodel

import com.obledex.app.core.business.achievement.model.AchievementMeta
import com.obledex.app.core.business.achievement.model.Title
import java.text.NumberFormat

data class TitleData(val title: Title, val gameName: String, val meta:AchievementMeta) {
    val explanation = meta.explanation(title, NumberFormat.getNumberInstance())
}
