/*
 * Defines the chat message model, which Moshi serialises with a generated adapter, along with
 * derived views of its text and of its last change time.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * The later of the two dates, or the one that is not null.
 */
private infix fun Date?.max(other: Date?): Date? =
    if (this == null || (other != null && other.after(this))) other else this

/**
 * A message decoded without sentTime gets the moment of construction, because the default Date()
 * is evaluated then.
 */
@JsonClass(generateAdapter = true)
data class ChatMessage(
    val chatId: ChatId,
    val messageId: String,
    val context: String? = null,
    val senderUserId: String?,
    val text: String,
    val payload: String? = null,
    val reactions: List<Reaction>? = null,
    val type: MessageType = MessageType.Text,
    val sentTime: Date = Date(),
    val fedTime: Date? = null,
    val updateTime: Date? = null,
    val deletionDate: Date? = null,
) {

    val trimmedText: String
        get() = text.trim()

    /**
     * Takes the later of updateTime and deletionDate and falls back to sentTime only when both are
     * null; an updateTime of 10 s and a deletionDate of 20 s give 20000 ms.
     */
    val updateTimestamp: Long
        get() = (updateTime max deletionDate)?.time ?: sentTime.time

    @JsonClass(generateAdapter = true)
    data class Reaction(val userId: String, val reaction: String)
}
