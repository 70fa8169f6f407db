package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonClass

/**
 * Progress the backend reports for one achievement of a user; consuming it turns it into the
 * achievement's new state.
 */
@JsonClass(generateAdapter = true)
data class AchievementProgress(
    val id: String,
    val name: String,
    val origin: String,
    val progress: Int,
)
