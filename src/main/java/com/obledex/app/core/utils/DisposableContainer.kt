/*
 * Contract for a collection of Disposable items, each operation reporting a Boolean.
 */
package com.obledex.app.core.utils

interface DisposableContainer {
    fun add(disposable: Disposable): Boolean
    fun remove(disposable: Disposable): Boolean
    fun delete(disposable: Disposable): Boolean
}
