/*
 * Disposable that always reports disposed and whose dispose does nothing.
 */
package com.obledex.app.core.utils

object EmptyDisposable: Disposable {
    override fun dispose() = Unit

    override val isDisposed: Boolean = true
}
