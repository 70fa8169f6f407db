/*
 * Marks a value as not yet set or wraps an item, which can be read back as T or as null.
 */
package com.obledex.app.core.utils

sealed class Value {
    object Uninitialized : Value()
    data class Data<T>(val item: T) : Value()

    fun isInitialized(): Boolean {
        return this is Data<*>
    }

    inline fun <reified T> dataOrNull(): T? {
        return (this as? Data<*>)?.item as? T
    }
}
