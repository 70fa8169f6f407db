/*
 * Pairs a required game id with an optional anchor that defaults to null.
 */
package com.obledex.app.core.components.navigator

data class GameManualArgs(
    val gameId: String,
    val anchor: String? = null,
)
