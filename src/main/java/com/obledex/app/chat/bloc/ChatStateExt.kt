/*
 * Pure state transforms for the chat screen: each function builds a new Loaded state or list
 * instead of mutating the receiver, so callers replace their state with the result. addItem keeps
 * items ordered by timestamp. addUserSuggestion splices a picked username into the message text
 * and records it in the payload. updateItem swaps one typed item by index.
 */
package com.obledex.app.chat.bloc

import androidx.compose.ui.text.TextRange

import com.obledex.app.chat.model.ChatItem
import com.obledex.app.chat.model.UserSuggestion
import com.obledex.app.core.business.chat.ChatMessagePayload

import kotlin.math.abs

internal fun ChatState.Loaded.addItem(item: ChatItem): ChatState.Loaded {
    // Matching by id makes a repeated item an update rather than a duplicate; its timestamp may
    // have changed, hence the re-sort below.
    val replacedAtIndex = items.indexOfFirst { it.id == item.id }
    return if (replacedAtIndex >= 0) {
        val updatedItems = items.toMutableList()
        updatedItems[replacedAtIndex] = item

        if (updatedItems.size > 1) {
            updatedItems.sortBy { it.timestamp }
        }

        copy(items = updatedItems)
    } else {
        // Turns the search result into an insertion point
        val index = -items.binarySearchBy(item.timestamp) { it.timestamp } - 1
        val updatedItems = items.toMutableList()
        updatedItems.add(abs(index), item)

        if (updatedItems.size > 1) {
            updatedItems.sortBy { it.timestamp }
        }

        copy(items = updatedItems)
    }
}

internal fun ChatState.Loaded.addUserSuggestion(suggestion: UserSuggestion): ChatState.Loaded {
    // Finds the '@' that starts the mention being typed, searching back from the end of the
    // selection.
    val lastMentionTokenIndex = messageText.text.indexOfReversed(
        index = messageText.selection.max,
        c = '@'
    )

    val (textFieldValue, payload) = if (lastMentionTokenIndex >= 0) {
        // Counting the '@' characters before the token gives the mention's ordinal, used as its
        // key in userReferences: in "hi @al @bo" the second mention gets 1.
        val mentionIndex = messageText.text
            .substring(0, lastMentionTokenIndex)
            .count { it == '@' }

        // Replaces everything between the '@' and the selection end with the username and puts the
        // cursor right after it; the IME composition span is cleared because it no longer matches
        // the new text.
        messageText.copy(
            text = messageText.text.replaceRange(
                startIndex = lastMentionTokenIndex + 1,
                endIndex = messageText.selection.max,
                replacement = suggestion.user.username
            ),
            selection = TextRange(
                (lastMentionTokenIndex + 1) + suggestion.user.username.length
            ),
            composition = null
        ) to payload.update(
            userReferences = payload.userReferences + (
                mentionIndex to ChatMessagePayload.UserReference(
                    name = suggestion.user.username,
                    userId = suggestion.user.userId
                )
            )
        )
    } else {
        // Without an '@' the text and payload stay as they are, but suggestions are still
        // dismissed below.
        messageText to payload
    }

    return copy(
        messageText = textFieldValue,
        payload = payload,
        userSuggestions = null
    )
}

internal inline fun <reified T : ChatItem> List<ChatItem>.updateItem(
    index: Int,
    block: (T) -> T
): List<ChatItem>? {
    // Returns null both when index is out of range and when the item is not a T, so callers can't
    // tell the two apart; the receiver list is left unmodified.
    val item = this.getOrNull(index) as? T
    return if (item != null) {
        val updatedItem = block(item)
        this.toMutableList().apply { this[index] = updatedItem }
    } else {
        null
    }
}
