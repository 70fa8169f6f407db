/*
 * Small JsonReader helpers used by the JSON adapters.
 */
@file:JvmName("LazyParserKt")

package com.obledex.app.core.json

import com.squareup.moshi.JsonReader

fun JsonReader.skipNameAndValue() {
    skipName()
    skipValue()
}

/**
 * body must consume one name and its value per call. Being inline, it allows non-local returns, as
 * peekName uses.
 */
inline fun JsonReader.readObject(body: () -> Unit) {
    beginObject()
    while (hasNext()) body()
    endObject()
}

inline fun JsonReader.readArray(body: () -> Unit) {
    beginArray()
    while (hasNext()) body()
    endArray()
}
