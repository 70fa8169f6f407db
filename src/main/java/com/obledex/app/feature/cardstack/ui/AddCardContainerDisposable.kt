/*
 * On dispose, logs the card container's removal at debug level, then runs the given removal
 * callback.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.runtime.DisposableEffectResult

internal class AddCardContainerDisposable(
    private val stack: CardStackStateImpl,
    private val onRemoved: () -> Unit,
    private val cardId: CardId,
) : DisposableEffectResult {
    override fun dispose() {
        stack.logger.debug { CardContainerRemovedLog(cardId).invoke(this) }
        onRemoved()
    }
}
