/*
 * Resumes the waiting coroutine when called; a continuation may be resumed only once.
 */
package com.obledex.app.game.gamecard.view

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class OverlayRemovedResume(
    private val continuation: Continuation<String>
) : () -> Unit {
    override fun invoke() {
        continuation.resume("")
    }
}
