/*
 * Settings that shape one chat, such as what can be tagged, how many links are allowed, and
 * whether it is read-only. The companion holds two ready-made presets.
 */
package com.obledex.app.chat.model

import java.util.Date

data class ChatConfig (
    val friendsAreTaggable: Boolean,
    val linksAllowed: Int,
    val eloIsTaggable: Boolean = false,
    val startDate: Date? = null,
    val payloadsRemovable: Boolean = true,
    val context: String? = null,
    val taggableUserIds: Collection<String>? = null,
    val withEloTeamBadge: Boolean = false,
    val readOnly: Boolean = false,
    val withFirstTimeUserActions: Boolean = false
) {
    companion object {
        val Empty = ChatConfig(
            friendsAreTaggable = false,
            linksAllowed = 0,
        )

        /**
         * Differs from Empty only in allowing 7 links and enabling first-time user actions.
         */
        val DirectChatConfig = ChatConfig(
            friendsAreTaggable = false,
            linksAllowed = 7,
            withFirstTimeUserActions = true,
        )
    }
}
