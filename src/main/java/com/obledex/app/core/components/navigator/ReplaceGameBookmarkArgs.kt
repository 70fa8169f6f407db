/*
 * Pairs a required favored game id with a challenge id that may be null.
 */
package com.obledex.app.core.components.navigator

data class ReplaceGameBookmarkArgs(
    val favoredGameId: String,
    val challengeId: String?
)
