/*
 * Reads and writes Number values, keeping JSON numbers as the narrowest fitting Number type and
 * turning anything else into null with a logged error.
 */
package com.obledex.app.core.json

import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import org.apache.commons.lang3.math.NumberUtils

internal class NumberAdapter : JsonAdapter<Number>() {

    private val logger: Logger = EloLogger()

    override fun fromJson(reader: JsonReader): Number? {
        val token = reader.peek()
        return when (token) {
            JsonReader.Token.NUMBER -> {
                // The number is read as text so it does not pass through a double; createNumber
                // then picks the type, e.g. "42" gives Integer and "3000000000" gives Long.
                val numberString = reader.nextString()
                try {
                    NumberUtils.createNumber(numberString)
                } catch (t: Throwable) {
                    logger.error("unable to parse number {} for token {}", numberString, token, t)
                    null
                }
            }

            JsonReader.Token.NULL -> {
                reader.nextNull()
            }

            else -> {
                // Skipping moves the reader past the bad value so parsing can go on; a quoted "12"
                // is a STRING token and so yields null.
                reader.skipValue()
                logger.error("unable to parse number {} for token {}", Unit, token, Throwable())
                null
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: Number?) {
        if (value != null) {
            writer.value(value)
            return
        }
        writer.nullValue()
    }
}
