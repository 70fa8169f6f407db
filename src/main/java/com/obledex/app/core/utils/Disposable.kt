/*
 * Contract for a releasable resource that reports whether it was released.
 */
package com.obledex.app.core.utils

interface Disposable {
    val isDisposed: Boolean

    fun dispose()
}
