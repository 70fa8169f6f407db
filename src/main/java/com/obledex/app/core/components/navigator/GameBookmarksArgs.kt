/*
 * Wraps a game id as a navigation argument, and equality compares only gameId.
 */
package com.obledex.app.core.components.navigator

data class GameBookmarksArgs(
    val gameId: String
)
