package com.obledex.app.feature.dailystreak.data.model

import com.squareup.moshi.JsonClass

/**
 * {
 *   "configId": "string",
 *   "jewelsBasic": [0],
 *   "jewelsPlus": [0]
 * }
 */
@JsonClass(generateAdapter = true)
data class RemoteDailyStreakConfig(
    val configId: String,
    val jewelsBasic: List<Int>,
    val jewelsPlus: List<Int>,
)
