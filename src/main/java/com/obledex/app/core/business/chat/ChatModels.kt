/*
 * Holds helpers for chat messages: building chat ids, picking the later of two dates, and deciding
 * whether message content is hidden. It also decodes the raw JSON strings stored in a message's
 * payload and context fields. The decoders choose a target type from the message type or the
 * leading brace. They log and swallow any failure and return null, so callers see malformed JSON
 * the same way as missing data.
 */
package com.obledex.app.core.business.chat

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.logging.EloLogger
import java.util.Date

fun chatId(value: String): ChatId = ChatId.valueOf(value)

fun directChatId(userId1: String, userId2: String): ChatId.Direct = ChatId.Direct(listOf(userId1, userId2))

fun groupChatId(group: Group): ChatId.Group = ChatId.Group(group.type, group.groupId)

/**
 * A null date loses to a non-null one, two nulls give null, and ties return date2. For example,
 * times 2000 and 1000 return date1, while 1000 and 1000 return date2.
 */
internal fun max(date1: Date?, date2: Date?): Date? = if (date1 == null || (date2 != null && date1.time <= date2.time)) {
    date2
} else {
    date1
}

fun hideContent(message: ChatMessage, user: User?) = with (message) { hideContent(deletionDate, senderUserId, user) }

fun hideContent(deletionDate: Date?, senderUserId: String?, user: User?): Boolean {
    // && binds tighter than ||, so any message with a deletion date is hidden. Otherwise content
    // is hidden only when there is a sender whose user is missing, deleted or suspended. A null
    // sender without a deletion date is always shown.
    return deletionDate != null || senderUserId != null && (user == null || user.isDeleted || user.isSuspended())
}

fun ChatMessage.payloadOrNull(jsonUtils: JsonUtils): ChatMessagePayload? {
    if (payload.isNullOrBlank()) {
        return null
    } else try {
        // Emotion and Unknown types fall to else and give null even when a payload is present.
        return when (type) {
            // Text and Welcome messages share the Text payload shape.
            MessageType.Text, MessageType.Welcome -> jsonUtils.deserialize<ChatMessagePayload.Text>(payload)
            MessageType.MatchOffer -> jsonUtils.deserialize<ChatMessagePayload.MatchOffer>(payload)
            MessageType.MatchResult -> jsonUtils.deserialize<ChatMessagePayload.MatchResult>(payload)
            MessageType.LastRound -> jsonUtils.deserialize<ChatMessagePayload.LastRound>(payload)
            MessageType.Congratulation -> jsonUtils.deserialize<ChatMessagePayload.Congratulation>(payload)
            else -> null
        }
    } catch (e: Throwable) {
        "ChatMessage".EloLogger().warn(e) {
            "unable to deserialize payload of message #$messageId: \"$payload\""
        }
        // Failures are logged only at warn level, and the caller just gets null.
        return null
    }
}

fun ChatMessage.contextOrNull(jsonUtils: JsonUtils): ChatContext? = if (context.isNullOrBlank()) {
    null
} else {
    // The blank check above guarantees context[0] exists. Only strings starting with '{' are
    // parsed; for example, " {…}" with a leading space returns null without any log.
    if (context[0] != '{') {
        null
    } else try {
        jsonUtils.deserialize<ChatContext>(context)
    } catch (e: Throwable) {
        "ChatMessage".EloLogger().error(IllegalArgumentException(
                "unable to deserialize context of message #$messageId ($chatId): \"$context\"", e)) {
            "unable to deserialize context of message #$messageId ($chatId): \"$context\""
        }
        // Unlike payload failures, these are logged at error level with a wrapping exception
        // before null is returned.
        null
    }
}
