package com.obledex.app.game.gamecard.bloc

/**
 * Returns null when action throws anything, instead of propagating the error.
 */
private suspend fun <T> ignoreError(action: suspend () -> T): T? = try {
    action()
} catch (e: Throwable) {
    null
}
