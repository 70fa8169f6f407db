package com.obledex.app.compose.ui

import java.util.Date

data class GroupIcon(
    val avatars: List<Avatar>,
    val gameIcon: String? = null,
    val updateDate: Date?
) {
    data class Avatar(
        val userId: String,
        val url: String?
    )

    /**
     * Null when index is out of range or that avatar has no url.
     */
    fun avatarUrl(index: Int): String? = avatars.getOrNull(index)?.url
}
