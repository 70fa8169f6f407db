/*
 * Adds each type and adapter pair from a map to a Moshi builder, casting them so that the
 * builder's add accepts them.
 */
@file:JvmName("MoshiJsonUtilsKt")

package com.obledex.app.core.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun Moshi.Builder.addAdapters(adapters: Map<Class<out Any>, JsonAdapter<out Any>>) {
    adapters.forEach { (type, adapter) ->
        @Suppress("UNCHECKED_CAST")
        add(type as Class<Any>, adapter as JsonAdapter<Any>)
    }
}
