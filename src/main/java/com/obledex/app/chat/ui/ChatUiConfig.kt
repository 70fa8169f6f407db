/*
 * Bundles the composable slots and flags for a chat screen, each slot running as an extension on a
 * caller-chosen receiver T.
 */
package com.obledex.app.chat.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The hint slot also receives the current ChatUiState, and nullable slots default to absent.
 */
class ChatUiConfig<T>(
    val emptyState: @Composable T.() -> Unit,
    val chatInfo: (@Composable T.() -> Unit)? = null,
    val sendMessageHint: @Composable T.(ChatUiState) -> Unit = { Text("Write a message") },
    val sendMessageBelow: @Composable T.() -> Unit = {},
    val sendMessageDisabled: (@Composable T.() -> Unit)? = null,
    val sendMessagePlaceholder: String? = null,
    val sendMessageVisible: Boolean = true,
    val readOnly: Boolean = false,
)
