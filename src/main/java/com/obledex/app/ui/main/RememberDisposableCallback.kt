package com.obledex.app.ui.main

import com.obledex.app.core.utils.Disposable

/** Ersetzt `{}` im `DisposableEffect` von `rememberDisposable`. */
internal object RememberDisposableCallback : (Disposable) -> Unit {
    /**
     * Leaves the Disposable untouched: it is neither disposed nor stored here.
     */
    override fun invoke(it: Disposable) { }
}
