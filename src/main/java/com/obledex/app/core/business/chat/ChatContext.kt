package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonClass

sealed interface ChatContext {
    /**
     * Match defaults this to "Match"; JSON input may override it.
     */
    val type: String

    @JsonClass(generateAdapter = true)
    data class Match(
        override val type: String = "Match",
        val matchId: String,
        val round: Int,
        val packageId: String
    ) : ChatContext
}
