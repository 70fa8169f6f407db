/*
 * Disposes this package's or RxJava's Disposable and returns null for anything else.
 */
@file:JvmName("DisposableKt")

package com.obledex.app.core.utils

fun Any.tryDispose(): Unit? =
    when (this) {
        is Disposable -> dispose()
        is io.reactivex.disposables.Disposable -> dispose()
        else -> null
    }
