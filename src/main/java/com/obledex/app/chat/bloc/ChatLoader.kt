package com.obledex.app.chat.bloc

import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.core.business.chat.hideContent

/**
 * Shares the core hide rule across deletion date, sender id and sender.
 */
val ChatMessage.hideContent: Boolean
    get() = hideContent(deletionDate, senderUserId, sender)
