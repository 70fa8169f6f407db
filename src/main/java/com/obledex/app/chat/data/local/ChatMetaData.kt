/*
 * Candidate last, last-actor and first messages handed to updateMetaData.
 */
package com.obledex.app.chat.data.local

data class ChatMetaData(
    val lastMessage: ChatMessageEntity? = null,
    val lastActorMessage: ChatMessageEntity? = null,
    val firstMessage: ChatMessageEntity? = null
)
