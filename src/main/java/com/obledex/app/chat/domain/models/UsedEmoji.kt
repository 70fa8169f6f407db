package com.obledex.app.chat.domain.models

import com.squareup.moshi.JsonClass

/**
 * An emoji picked for a reaction and how often it was picked.
 */
@JsonClass(generateAdapter = true)
data class UsedEmoji(
    val emoji: String,
    val count: Int = 0,
) {
    fun incCount(): UsedEmoji = copy(count = count + 1)
}
