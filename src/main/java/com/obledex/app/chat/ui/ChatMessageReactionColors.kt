/*
 * Pairs the content and background colors used for a chat message reaction.
 */
package com.obledex.app.chat.ui

import androidx.compose.ui.graphics.Color

data class ChatMessageReactionColors(
    val content: Color,
    val background: Color,
)
