/*
 * Converts Date to and from JSON. Numbers are read as epoch milliseconds and strings as trimmed
 * ISO-8601 instants; dates are always written as instant strings from the shared formatter. Any
 * other token is consumed, logged and read as null.
 */
package com.obledex.app.core.json

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.isoInstantDateTimeFormatter
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonReader.Token.NUMBER
import com.squareup.moshi.JsonReader.Token.STRING
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.util.Date
import org.threeten.bp.Instant

class DateAdapter : JsonAdapter<Date>() {

    private val isoInstant = isoInstantDateTimeFormatter()

    @FromJson
    override fun fromJson(reader: JsonReader): Date? {
        return when (val token = reader.peek()) {
            NUMBER -> Date(reader.nextLong())
            STRING -> Date(Instant.parse(reader.nextString().trim()).toEpochMilli())
            NULL   -> reader.nextNull()
            else   -> {
                // readJsonValue consumes the whole value so parsing continues past it; the new
                // Throwable adds a stack trace to the log.
                LOGGER.error("unable to parse date {} for token {}",
                             reader.readJsonValue(),
                             token,
                             Throwable())
                null
            }
        }
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: Date?) {
        if (value != null) {
            writer.value(isoInstant.format(Instant.ofEpochMilli(value.time)))
        } else {
            writer.nullValue()
        }
    }

    private companion object {

        private val LOGGER: Logger = DateAdapter::class.java.EloLogger()
    }
}
