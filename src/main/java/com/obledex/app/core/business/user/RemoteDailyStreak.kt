/*
 * Moshi-serializable daily streak entry: a config id, an index and an optional zoned date.
 */
package com.obledex.app.core.business.user

import com.squareup.moshi.JsonClass

import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
data class RemoteDailyStreak(
    val configId: String,
    val index: Int,
    val date: ZonedDateTime?
)
