/*
 * Wraps a single voice chat id as a data class value.
 */
package com.obledex.app.core.components.navigator

data class VoiceChatSettingsArgs(
    val voiceChatId: String,
)
