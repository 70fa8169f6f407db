/*
 * Converts ZonedDateTime values to and from JSON for Moshi. Reading accepts a JSON number, which
 * toZonedDateTime turns into a UTC time; a string, which is trimmed and parsed; or null. Any other
 * token is logged and read as null. Writing shifts the value to UTC and formats it with the shared
 * ISO-instant formatter, so output is always either a string or a JSON null.
 */
package com.obledex.app.core.json

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.isoInstantDateTimeFormatter
import com.obledex.app.core.utils.toUTC
import com.obledex.app.core.utils.toZonedDateTime
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

public class ZonedDateTimeAdapter : JsonAdapter<ZonedDateTime>() {

    private companion object {
        private val LOGGER: Logger = DateAdapter::class.java.EloLogger()
    }

    /**
     * Built once per adapter and reused for every write, since DateTimeFormatter is immutable.
     */
    private val isoInstant: DateTimeFormatter = isoInstantDateTimeFormatter()

    @FromJson
    public override fun fromJson(reader: JsonReader): ZonedDateTime? {
        val token = reader.peek()
        return when (token) {
            // Moshi's nextLong throws NumberFormatException when the number has a fraction or is
            // too large for a Long.
            JsonReader.Token.NUMBER -> reader.nextLong().toZonedDateTime(ZoneOffset.UTC)
            // The default parse expects an ISO zoned date-time and throws DateTimeParseException
            // otherwise; trim only strips surrounding whitespace.
            JsonReader.Token.STRING -> ZonedDateTime.parse(reader.nextString().trim())
            JsonReader.Token.NULL -> reader.nextNull()
            else -> {
                // Arrays, objects and booleans are consumed by readJsonValue, so the reader moves
                // past the value before null is returned.
                LOGGER.error("unable to parse date {} for token {}", reader.readJsonValue(), token, Throwable())
                return null
            }
        }
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: ZonedDateTime?) {
        if (value != null) writer.value(value.toUTC().format(isoInstant))
        else writer.nullValue()
    }
}
