/*
 * Defines JSON conversion to a String or an OutputStream, and back from a String, InputStream or
 * Map. The target type is passed as a KType, except for one stream overload that takes a Java
 * Type.
 */
package com.obledex.app.core.json

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Type
import kotlin.reflect.KType

interface JsonUtils {

    /**
     * serializeNulls defaults to false.
     */
    fun serialize(`object`: Any?, type: KType, serializeNulls: Boolean = false): String

    @Throws(IOException::class)
    fun serialize(`object`: Any?, type: KType, outputStream: OutputStream, serializeNulls: Boolean = false)

    fun <T> deserialize(json: String, type: KType): T

    @Throws(IOException::class)
    fun <T> deserialize(inputStream: InputStream, type: Type): T

    fun <T> deserialize(json: Map<String, Any?>, type: KType): T

    fun <T> deserialize(inputStream: InputStream, type: KType): T
}
