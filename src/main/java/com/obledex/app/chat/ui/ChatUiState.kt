/*
 * Keeps the chat input text in Compose state and saves it across recreation through
 * TextFieldValue's own saver.
 */
package com.obledex.app.chat.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.text.input.TextFieldValue

class ChatUiState(initialMessage: TextFieldValue = TextFieldValue()) {
    val messageState = mutableStateOf(initialMessage)

    companion object {
        // Restore falls back to an empty TextFieldValue when the saved value yields null.
        val Saver: Saver<ChatUiState, *> = Saver(
            save = { with(TextFieldValue.Saver) { save(it.messageState.value) } },
            restore = {
                ChatUiState(with(TextFieldValue.Saver) { restore(it) } ?: TextFieldValue())
            },
        )
    }
}
