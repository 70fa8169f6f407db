package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Moshi generates this adapter. A missing timestamp becomes the construction time, and a missing
 * level becomes 0.
 */
@JsonClass(generateAdapter = true)
data class Achievement(
    val id: String,
    val userId: String,
    val name: String,
    val origin: String,
    val progress: Int?,
    val level: Int = 0,
    val levelReached: Date? = null,
    val language: String? = null,
    val wearTime: Int? = null,
    val timestamp: Date = Date(),
)
