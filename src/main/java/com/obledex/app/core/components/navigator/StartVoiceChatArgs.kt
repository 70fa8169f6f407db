/*
 * Wraps a single voice chat id as an immutable navigation argument.
 */
package com.obledex.app.core.components.navigator

data class StartVoiceChatArgs(
    val voiceChatId: String,
)
