/*
 * Holds one achievement level's display data, read from JSON through Moshi; progress, effect and
 * enabled fall back to their defaults when absent.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AchievementLevel(
    val level: Int,
    val levelCount: Int,
    val progress: Float? = null,
    val effect: String? = null,
    val text: String,
    val textColors: ColorList,
    val backgroundColors: ColorList,
    val enabled: Boolean = true,
)
