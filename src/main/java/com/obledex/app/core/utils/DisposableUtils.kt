/*
 * Disposes objects that implement either Disposable interface, and reports whether disposal
 * happened.
 */
@file:JvmName("DisposableKt")

package com.obledex.app.core.utils

fun Any.tryDispose(): Unit? {
    when (this) {
        is com.obledex.app.core.utils.Disposable -> dispose()
        is io.reactivex.disposables.Disposable -> dispose()
        else -> return null
    }
    // Unit means it was disposed; null means the type is unsupported.
    return Unit
}
