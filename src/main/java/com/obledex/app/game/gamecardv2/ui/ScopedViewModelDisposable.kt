/*
 * Releases a view model when a Compose DisposableEffect ends. It calls dispose or close if the
 * object implements Disposable or Closeable, and it catches any exception thrown.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.obledex.app.core.utils.Disposable
import java.io.Closeable

class ScopedViewModelDisposable(
    private val scope: DisposableEffectScope,
    private val viewModel: Any,
): DisposableEffectResult {
    override fun dispose() { runCatching {
        (viewModel as? Disposable)?.dispose()
        (viewModel as? Closeable)?.close()
    } }
}
