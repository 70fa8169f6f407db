/*
 * Merges chat metadata into a stored ChatEntity and maps stored rows to business Chat objects.
 * updateMetaData passes each ChatMetaData candidate to update, which judges by fedTime whether it
 * beats the stored last, last-actor or first message. Only the winners overwrite the stored id and
 * time, and asChat turns epoch-zero dates back into null.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.logging.Logger
import java.util.Date

/**
 * Both helpers compare strictly: a null receiver always yields false, and a null other loses to
 * any non-null receiver.
 */
private fun Date?.isAfter(other: Date?) = this != null && (other == null || this.after(other))

private fun Date?.isBefore(other: Date?) = this != null && (other == null || this.before(other))

// A stored epoch-zero date stands for "no date".
private fun Date.nonZeroDate(): Date? = if (time == 0L) null else this

/**
 * The receiver is the candidate and the arguments are the stored values. The same messageId with a
 * changed fedTime always wins. Otherwise GreaterThan needs a strictly later candidate and LessThan
 * a strictly earlier one, so a stored 10:00 against a candidate 10:05 passes GreaterThan only.
 */
private fun ChatMessageEntity.update(messageId: String?, fedTime: Date?, op: ComparisonOperator): Boolean {
    if (this.fedTime == null) return false

    return if (this.messageId == messageId && this.fedTime != fedTime)
        true
    else when (op) {
        ComparisonOperator.GreaterThan -> this.fedTime.isAfter(fedTime)
        ComparisonOperator.LessThan -> this.fedTime.isBefore(fedTime)
    }
}

/**
 * Returns true if any of the three slots changed; a null meta changes nothing.
 */
fun ChatEntity.updateMetaData(meta: ChatMetaData?): Boolean {
    if (meta == null) return false

    var isUpdated = false

    if (meta.lastMessage?.update(lastMessageId, lastMessageFedTime, ComparisonOperator.GreaterThan) == true) {
        if (meta.lastMessage.id == 0L) {
            Logger("UpdateMetaData").error("updateMetaData: lastMessage.id == 0L!!!")
        }

        lastMessageEntity.targetId = meta.lastMessage.id
        lastMessageId = meta.lastMessage.messageId
        lastMessageFedTime = meta.lastMessage.fedTime
        isUpdated = true
    }

    if (meta.lastActorMessage?.update(lastActorMessageId, lastActorMessageFedTime, ComparisonOperator.GreaterThan) == true) {
        lastActorMessageId = meta.lastActorMessage.messageId
        lastActorMessageFedTime = meta.lastActorMessage.fedTime
        isUpdated = true
    }

    if (meta.firstMessage?.update(firstMessageId, firstMessageFedTime, ComparisonOperator.LessThan) == true) {
        firstMessageId = meta.firstMessage.messageId
        firstMessageFedTime = meta.firstMessage.fedTime
        isUpdated = true
    }

    return isUpdated
}

/**
 * Missing incoming times count as 0, and either time being strictly later is enough.
 */
fun ChatEntity.isUpdated(chat: Chat): Boolean {
    return (chat.fedTime?.time ?: 0L) > this.fedTime.time ||
            (chat.updateTime?.time ?: 0L) > this.updateTime.time
}

fun ChatEntity.isUpdated(message: ChatMessage): Boolean {
    return (message.fedTime?.time ?: 0L) > this.fedTime.time ||
            (message.updateTime?.time ?: 0L) > this.updateTime.time
}

/**
 * A null draft text becomes an empty string.
 */
fun ChatEntity.asChat() = Chat(
    chatId = ChatId.valueOf(this.chatId),
    creationDate = this.creationDate.nonZeroDate(),
    fedTime = fedTime.nonZeroDate(),
    updateTime = updateTime.nonZeroDate(),
    readTime = readTime.nonZeroDate(),
    lastMessage = this.lastMessageEntity.target?.getChatMessage(),
    currentMessageText = this.currentMessageText.orEmpty(),
    lastActorMessageId = this.lastActorMessageId,
    firstMessageId = this.firstMessageId,
    firstMessageFedTime = this.firstMessageFedTime
)
