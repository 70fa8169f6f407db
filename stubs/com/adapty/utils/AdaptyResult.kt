// Stand-in for the Adapty SDK's callback and result types (com.adapty.utils).
package com.adapty.utils

import com.adapty.errors.AdaptyError

sealed class AdaptyResult<out T> {
    class Success<T>(val value: T) : AdaptyResult<T>()

    class Error(val error: AdaptyError) : AdaptyResult<Nothing>()
}

fun interface ResultCallback<T> {
    fun onResult(result: AdaptyResult<T>)
}

fun interface ErrorCallback {
    fun onResult(error: AdaptyError?)
}

class ImmutableMap<K, V>(private val map: Map<K, V>) : Map<K, V> by map {
    override fun equals(other: Any?) = map == other

    override fun hashCode() = map.hashCode()
}
