/*
 * Converts between NewsMetaData and a JSON object holding one boolean, unread. fromJson walks the
 * object's names, keeps the unread value and skips every other name with its value, then fails if
 * unread never appeared. toJson writes that one field back.
 */
package com.obledex.app.feature.news.data.repository

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Moshi adapter for [NewsMetaData], reading and writing the `unread` property. */
class NewsMetaDataJsonAdapter(moshi: Moshi) : JsonAdapter<NewsMetaData>() {
    /**
     * selectName returns 0 for unread, because it is the only entry here; any other name yields
     * -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("unread")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType, emptySet(), "unread"
    )

    override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(").append("NewsMetaData").append(')') }

    override fun fromJson(reader: JsonReader): NewsMetaData {
        var unread: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for unread throws at once rather than leaving the local unset.
                0 -> unread = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "unread",
                    "unread",
                    reader
                )
                -1 -> {
                    // The name and its value are both skipped, so extra fields such as {"unread":
                    // true, "x": 1} still read as NewsMetaData(true).
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key leaves unread null and throws missingProperty; if the key repeats, the
        // last value wins.
        return NewsMetaData(
            unread = unread ?: throw Util.missingProperty("unread", "unread", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NewsMetaData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("unread")
        booleanAdapter.toJson(writer, value.unread)
        writer.endObject()
    }
}
