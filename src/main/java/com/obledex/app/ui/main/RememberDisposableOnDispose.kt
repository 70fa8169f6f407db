/*
 * Wraps a Disposable as a Compose DisposableEffectResult for rememberDisposable.
 */
package com.obledex.app.ui.main

import androidx.compose.runtime.DisposableEffectResult
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.tryDispose

/** Ersetzt `<effect> { it.tryDispose() }` beim `rememberDisposable`. */
internal class RememberDisposableOnDispose(
    private val value: Disposable,
) : DisposableEffectResult {
    /**
     * Leaving the effect calls tryDispose on the wrapped value.
     */
    override fun dispose() {
        value.tryDispose()
    }
}
