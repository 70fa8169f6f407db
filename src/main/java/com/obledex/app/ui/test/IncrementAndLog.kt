/*
 * Callback that increments the shared ref's value, then logs the d2Value flag with the new count.
 */
package com.obledex.app.ui.test

import com.obledex.app.compose.ui.Ref
import com.obledex.app.core.logging.Logger

class IncrementAndLog(
    private val ref: Ref,
    private val logger: Logger,
    private val d2Value: Boolean
) : () -> Unit {

    override fun invoke() {
        ref.value++
        logger.debug { "d2Value=$d2Value: ${ref.value}x" }
    }
}
