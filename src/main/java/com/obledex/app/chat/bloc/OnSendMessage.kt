/*
 * Sends the trimmed text along with the loaded state's pending payload, then merges the returned
 * message into the item list. Before sending, the text is stripped according to the payload, and
 * the payload is mapped to its remote form. After the acknowledgement call, one state update
 * resets the compose-related properties.
 */
package com.obledex.app.chat.bloc

import androidx.compose.ui.text.input.TextFieldValue
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.core.business.chat.MessageType

internal suspend fun ChatBloc.onSendMessage(event: ChatEvent, currentState: ChatState.Loaded) {
    val textToSend = (event as ChatEvent.SendMessage).text.trim()

    // Blank text is still sent when a payload is attached. Only blank text with an empty payload
    // returns early.
    if (textToSend.isBlank()) {
        if (currentState.payload.isEmpty) return
    }

    logger.debug(marker = marker) { "onSendMessage: payload=${currentState.payload}" }
    
    val type = if (currentState.payload is ChatMessagePayload.MatchOffer) MessageType.MatchOffer else MessageType.Text
    val finalText = textToSend.stripEloAppLinkIfNeeded(currentState.payload)
    val remotePayload = mapPayload.toRemote(currentState.payload)

    val (newContact, message) = sendMessage.invoke(
        chatId = currentState.chatId,
        message = finalText,
        messageId = event.messageId,
        type = type,
        context = currentState.chatConfig.context,
        payload = remotePayload
    )

    val chatUpdateFromAck = application.chatManager.acknowledgeMessages(currentState.chatId)

    val mappedMessage = loader.mapSendMessage(
        message = message,
        linksAllowed = currentState.chatConfig.linksAllowed,
        payload = currentState.payload
    )
    val newItems = loader.addMessages(currentState.items, listOf(mappedMessage))

    // The update re-reads the current state and leaves non-Loaded states untouched. The
    // acknowledgement result replaces the contact when it is non-null; otherwise the contact
    // returned by sending is used.
    updateState { state ->
        (state as? ChatState.Loaded)?.run {

        // Properties are passed by position; unchanged ones keep their current values
        copy(
            component1(),
            chatUpdateFromAck ?: newContact,
            component3(),
            component4(),
            newItems,
            TextFieldValue(),
            ChatMessagePayload.Text(),
            null,
            null,
            component10(),
            component11(),
            component12(),
            component13(),
            component14(),
            false
        )
        }
    }
}
