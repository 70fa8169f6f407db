/*
 * Reified extensions capture typeOf<T>() and pass it on to JsonUtils, so callers need not build a
 * KType. Because typeOf keeps generic arguments, deserialize<List<User>>(json) passes the element
 * type as well.
 */
@file:JvmName("JsonUtilsKt")

package com.obledex.app.core.json

import java.io.InputStream
import java.io.OutputStream
import kotlin.reflect.typeOf

/**
 * T is bounded by Any, so values to serialize are non-null.
 */
inline fun <reified T : Any> JsonUtils.serialize(value: T, serializeNulls: Boolean = false): String {
    return this.serialize(value, typeOf<T>(), serializeNulls)
}

inline fun <reified T : Any> JsonUtils.serialize(value: T, outputStream: OutputStream, serializeNulls: Boolean = false) {
    return this.serialize(value, typeOf<T>(), outputStream, serializeNulls)
}

inline fun <reified T> JsonUtils.deserialize(json: String): T {
    return this.deserialize(json, typeOf<T>())
}

inline fun <reified T> JsonUtils.deserialize(inputStream: InputStream): T {
    return this.deserialize(inputStream, typeOf<T>())
}

inline fun <reified T> JsonUtils.deserialize(json: Map<String, Any?>): T {
    return this.deserialize(json, typeOf<T>())
}
