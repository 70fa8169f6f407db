/*
 * Holds the query for one chat's messages: a required timestamp and chat id, an optional limit and
 * comparison operator, and a type and field selector that have defaults.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class MessagesByChatIdSelector(
    override val type: MessagesSelectorType = MessagesSelectorType.MessagesByChatId,
    val timestamp: Date,
    val chatId: ChatId,
    val limit: Int? = null,
    val op: ComparisonOperator? = null,
    val fieldSelector: MessageFieldSelector = MessageFieldSelector.FedAndUpdateTime
) : MessagesSelector
