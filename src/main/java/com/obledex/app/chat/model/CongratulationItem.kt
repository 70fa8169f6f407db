/*
 * Chat item wrapping a congratulation payload with its sender and timestamp.
 */
package com.obledex.app.chat.model

import com.obledex.app.core.business.chat.ChatMessagePayload

data class CongratulationItem(
    val userId: String,
    val payload: ChatMessagePayload.Congratulation,
    override val senderUserId: String,
    override val timestamp: Long,
) : ChatItem {
    /**
     * Items for the same challenge share one id.
     */
    override val id: String = "congratulation{${payload.challengeId}}"
}
