/*
 * Wraps a single chat message as one immutable value.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.chat.ChatMessage

data class GroupMatchOfferArgs(
    val chatMessage: ChatMessage,
)
