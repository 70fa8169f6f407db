/*
 * Immutable holder of three required Int values converted to and from JSON.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProgressDescription(
    val match: Int,
    val winfactor: Int,
    val streakbonus: Int
)
