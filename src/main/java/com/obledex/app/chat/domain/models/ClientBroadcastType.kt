package com.obledex.app.chat.domain.models

/**
 * The kinds of client broadcasts; each is sent under its name.
 */
enum class ClientBroadcastType {
    MatchEmojis;

    fun mapToRemote(): String = name

    companion object {
        fun mapFromRemote(value: String): ClientBroadcastType = valueOf(value)
    }
}
