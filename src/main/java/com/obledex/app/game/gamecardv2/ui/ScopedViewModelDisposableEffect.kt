/*
 * Wraps a view model as a Compose effect result; on dispose it calls dispose and/or close,
 * whichever of Disposable and Closeable it implements.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.obledex.app.core.utils.Disposable
import java.io.Closeable

internal class ScopedViewModelDisposableEffect(
    private val disposableEffectScope: DisposableEffectScope,
    private val viewModel: Any,
) : DisposableEffectResult {
    override fun dispose() {
        // Exceptions are swallowed; if dispose throws, close is skipped.
        runCatching {
            (viewModel as? Disposable)?.dispose()
            (viewModel as? Closeable)?.close()
        }
    }
}
