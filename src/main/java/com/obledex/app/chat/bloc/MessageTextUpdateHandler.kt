/*
 * Reacts to a message text change in a loaded chat by saving the text, keeping only user
 * references still present in it, and recomputing the link attachment when links are allowed. The
 * chat state is written only when references or attachments change. The event must be
 * ChatEvent.MessageTextUpdated, or the casts throw.
 */
package com.obledex.app.chat.bloc

import com.obledex.app.chat.domain.indexOfReference
import com.obledex.app.chat.domain.models.ChatMessagePayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

internal class MessageTextUpdateHandler(
    private val chatBloc: ChatBloc,
    private val currentState: ChatState.Loaded,
    private val event: ChatEvent
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Waits 250 ms first; the text save is then launched in the given scope and runs alongside
        // the rest of this method.
        delay(250.milliseconds)
        scope.launch {
            chatBloc.chatManager.updateCurrentMessageText(
                currentState.chatId,
                (event as ChatEvent.MessageTextUpdated).value.text
            )
        }

        val payload = currentState.payload

        // A reference is kept only if indexOfReference finds its id and the reference's name
        // starts one character after that index.
        val updatedUserReferences = currentState.payload.userReferences.filter { (id, reference) ->
            val index = (event as ChatEvent.MessageTextUpdated).value.text.indexOfReference(id)
            index >= 0 &&
                (event as ChatEvent.MessageTextUpdated).value.text.regionMatches(
                    index + 1,
                    reference.name,
                    0,
                    reference.name.length,
                )
        }

        // When linksAllowed is zero, no link preview is built; only the reference list can change.
        if (currentState.chatConfig.linksAllowed == 0) {
            if (currentState.payload.userReferences == updatedUserReferences)
                return

            return chatBloc.updateState { state ->
                (state as? ChatState.Loaded)
                    ?.copy(payload = payload.update(updatedUserReferences))
            }
        }

        val (newAttachment, newRemovedAttachment) = chatBloc.linkPreview.create(
            (event as ChatEvent.MessageTextUpdated).value,
            currentState.payload,
            currentState.removedAttachment,
            currentState.chatConfig.linksAllowed
        )

        // Attachments are compared by identity, so the state is left untouched only if create
        // returned the same instances and the references are unchanged.
        if (newRemovedAttachment === currentState.removedAttachment) {
            if (newAttachment === (currentState.payload as? ChatMessagePayload.Text)
                    ?.attachment && updatedUserReferences == currentState.payload.userReferences
            ) {
                return
            }
        }

        // The copy is applied to whatever state is current when updateState runs; if it is no
        // longer Loaded, the lambda yields null.
        return chatBloc.updateState { state ->
            (state as? ChatState.Loaded)?.copy(
                payload =
                    ChatMessagePayload.Text(
                        updatedUserReferences,
                        newAttachment,
                    ),
                removedAttachment = newRemovedAttachment,
            )
        }
    }
}
