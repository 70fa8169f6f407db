/*
 * Wraps a chosen emoji string as a NavigationResult.TypedValue subtype.
 */
package com.obledex.app.core.components.navigator

data class SelectEmojiResult(
    val emoji: String,
) : NavigationResult.TypedValue()
