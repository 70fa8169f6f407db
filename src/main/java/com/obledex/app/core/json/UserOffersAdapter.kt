/*
 * Moshi adapter that maps UserOffers to a JSON object keyed by offer name. Each value is converted
 * by a ZonedDateTimeAdapter.
 */
package com.obledex.app.core.json

import com.obledex.app.core.business.user.UserOffers
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import org.threeten.bp.ZonedDateTime

/**
 * Reads and writes [UserOffers] as a JSON object of offer names to dates; an entry whose date is
 * null is left out.
 */
class UserOffersAdapter : JsonAdapter<UserOffers>() {

    private val dateAdapter = ZonedDateTimeAdapter()

    override fun fromJson(reader: JsonReader): UserOffers? {
        // A JSON null for the whole object yields null, not an empty UserOffers.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        val map = mutableMapOf<String, ZonedDateTime>()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // A repeated name keeps its last non-null date: with "a" first holding d1 and then
            // null, d1 stays.
            dateAdapter.fromJson(reader)?.let { map[name] = it }
        }
        reader.endObject()
        return UserOffers(map)
    }

    override fun toJson(writer: JsonWriter, value: UserOffers?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        // Entries are written in the iteration order of UserOffers itself.
        value.forEach { (name, date) ->
            writer.name(name)
            dateAdapter.toJson(writer, date)
        }
        writer.endObject()
    }
}
