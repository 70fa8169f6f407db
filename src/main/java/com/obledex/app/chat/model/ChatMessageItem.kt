/*
 * Groups messages into one display item and edits them without mutation. canBeMerged decides
 * whether an incoming message joins a group by comparing it with the group's first message.
 * updateMessage, addReaction and removeReaction find a message by id and return a copied item, or
 * null when the id is absent. merge folds several match-result payloads into one summary with
 * summed ranks and scores and recounted wins.
 */
package com.obledex.app.chat.model

import com.obledex.app.chat.bloc.hideContent
import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.core.business.user.User
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.core.business.chat.ChatMessage.Reaction
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.toZonedDateTime
import kotlin.math.abs

/**
 * messages must not be empty: id is computed at construction with first(), which throws on an
 * empty list.
 */
data class ChatMessageItem(val messages: List<ChatMessage>) : ChatItem {
    /**
     * Taken from the first message, so the id stays the same when later messages are appended.
     */
    override val id: String = "message{${messages.first().messageId}}"

    override val timestamp: Long
        get() = messages.first().sortTimestamp

    override val timestampLast: Long
        get() = messages.last().sortTimestamp

    override val senderUser: User?
        get() = messages.first().sender

    override val senderUserId: String?
        get() = super.senderUserId

    /**
     * Evaluated once when the item is built, from the first message only.
     */
    val hideContent = messages.first().hideContent

    fun contains(messageId: String) = messages.any { it.messageId == messageId }

    companion object
    {
        const val MergedMatchResultsId = "MergedMatchResults"
    }
}


/**
 * Returns null when the id is absent or block returns null; otherwise only that one position is
 * replaced in a copied list.
 */
inline fun ChatMessageItem.updateMessage(messageId: String, block: (cm: ChatMessage) -> ChatMessage?): ChatMessageItem? {
    val index = messages.indexOfFirst { it.messageId == messageId }
    if (index < 0) {
        return null
    }
    val newMessage = block(messages[index]) ?: return null
    val newMessages = messages.toMutableList()
    newMessages[index] = newMessage
    return copy(messages = newMessages)
}
/**
 * Appending and then deduplicating on "user:reaction" makes a repeated add a no-op; existing
 * [u1:like] plus u1:like stays one entry.
 */
fun ChatMessageItem.addReaction(messageId: String, userId: String, reaction: String): ChatMessageItem? {
    val index = messages.indexOfFirst { it.messageId == messageId }
    if (index < 0) {
        return null
    }
    val msg = messages[index]
    val newMessages = messages.toMutableList()
    newMessages[index] = msg.copy(reactions =
    (msg.reactions.orEmpty()
            + Reaction(userId = userId, reaction = reaction)
            ).distinctBy { "${it.userId}:${it.reaction}" }
    )
    return copy(messages = newMessages)
}
/**
 * Removes only the exact user and reaction pair; null reactions stay null.
 */
fun ChatMessageItem.removeReaction(messageId: String, userId: String, reaction: String): ChatMessageItem? {
    val index = messages.indexOfFirst { it.messageId == messageId }
    if (index < 0) {
        return null
    }
    val msg = messages[index]
    val newMessages = messages.toMutableList()
    newMessages[index] = msg.copy(reactions =
    msg.reactions?.filter {
        !(it.userId == userId && it.reaction == reaction)
    }
    )
    return copy(messages = newMessages)
}

fun ChatMessageItem?.canBeMerged(chatMessage: ChatMessage): Boolean = this != null && messages.firstOrNull().canBeMerged(chatMessage)
/**
 * A null receiver means there is nothing to merge with, so the answer is true.
 */
fun ChatMessage?.canBeMerged(chatMessage: ChatMessage): Boolean {
    if (this == null) {
        return true
    }
    // Match results with the same matchId and no reactions merge before any sender, type or time
    // checks run.
    if (type == MessageType.MatchResult && chatMessage.type == MessageType.MatchResult) {
        val pl1 = payload as? ChatMessagePayload.MatchResult
        val pl2 = chatMessage.payload as? ChatMessagePayload.MatchResult
        return (pl1?.matchId == pl2?.matchId) && (reactions == null) && (chatMessage.reactions == null)
    }
    if (type == MessageType.LastRound) {
        return false
    }
    // Welcome groups skip the sender comparison.
    if (type != MessageType.Welcome && chatMessage.sender?.userId != sender?.userId) {
        return false
    }
    if (chatMessage.type != type) {
        return false
    }
    if (context != chatMessage.context) {
        return false
    }
    if (deletionDate != chatMessage.deletionDate) {
        return false
    }
    // Check if messages were sent within a 5-minute window
    if (abs(chatMessage.sortTimestamp - sortTimestamp) > 5 * 60 * 1000) {
        return false
    }
    if (!chatMessage.sortTime.toZonedDateTime().isToday(sortTime.toZonedDateTime())) {
        return false
    }
    return true
}

/**
 * Returns null for zero or one payload. The reduce runs in round order, so matchId and gamePackage
 * come from the lowest round, while round and matchCount take the maximum.
 */
fun Collection<ChatMessagePayload.MatchResult>.merge(): ChatMessagePayload.MatchResult? {
    if (size <= 1) {
        return null
    }
    val r1 = sortedBy { it.round }.reduce { acc, r ->
        ChatMessagePayload.MatchResult(
            matchId = acc.matchId,
            round = maxOf(acc.round, r.round),
            maxRounds = max(acc.maxRounds, r.maxRounds),
            gamePackage = acc.gamePackage,
            matchCount = maxOf(acc.matchCount, r.matchCount),
            players = (acc.players + r.players)
                .groupBy { it.user.userId }
                .mapValues { (_, v) ->
                    v.reduce { a, b -> a.copy(
                        rank = sum(a.rank, b.rank),
                        quit = a.quit || b.quit,
                        timeout = a.timeout || b.timeout,
                        score = sum(a.score, b.score),
                        winCount = maxOf(a.winCount, b.winCount),
                        scoreSum = maxOf(a.scoreSum, b.scoreSum),
                    ) }
                }.values.toList(),
        )
    }
    // Wins are counted again from each match: a rank-1 player counts only when the match's players
    // don't all share one rank. For example, A1/B2 gives A one win, and A1/B1 gives none.
    val winCounts: MutableMap<String, Int> = mutableMapOf()
    forEach { m ->
        // All players sharing one rank means no winner in this match
        val isSingleWinner = m.players.distinctBy { it.rank }.size == 1
        m.players.forEach {
            if (!isSingleWinner && it.rank == 1) {
                winCounts[it.user.userId] = (winCounts[it.user.userId] ?: 0) + 1
            }
        }
    }
    // maxRounds comes from the last element in collection order, not sorted order, and replaces
    // the reduced value; winCount likewise replaces the reduced maximum.
    return r1.copy(
        maxRounds = last().maxRounds,
        players = r1.players.map { it.copy(winCount = winCounts[it.user.userId] ?: 0) }
    )
}

/**
 * Null counts as absent: sum(null, 3) is 3, and sum(null, null) is null.
 */
private fun sum(v1: Int?, v2: Int?): Int? = when {
    v1 == null -> v2
    v2 == null -> v1
    else -> v1 + v2
}

/**
 * Null counts as absent, the same as in sum.
 */
private fun max(v1: Int?, v2: Int?): Int? = when {
    v1 == null -> v2
    v2 == null -> v1
    else -> if (v1 > v2) v1 else v2
}
