/*
 * Reads and writes ErrorLogDataLite as a JSON object by matching field names against a fixed
 * options table and handing each value to a String adapter. Reading gathers fields into local
 * nullable variables and builds the object only after the closing brace is consumed. Because of
 * this, key order does not matter, and a repeated key keeps its last value.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [ErrorLogDataLite]; `tag`, `message` and `timestamp` are required,
 * `throwable` may be null.
 */
class ErrorLogDataLiteJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorLogDataLite>() {

    /**
     * Index order here drives the when branches in fromJson: tag is 0, message 1, timestamp 2,
     * throwable 3.
     */
    private val options = JsonReader.Options.of(
        "tag", "message", "timestamp", "throwable",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "tag")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "throwable")

    override fun fromJson(reader: JsonReader): ErrorLogDataLite {
        var tag: String? = null
        var message: String? = null
        var timestamp: String? = null
        var throwable: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options without consuming it, so that branch
            // skips both the name and its value and unknown fields are ignored.
            when (reader.selectName(options)) {
                0 -> tag = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tag", "tag", reader)
                1 -> message = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("message", "message", reader)
                2 -> timestamp = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                3 -> throwable = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A required key absent from the input fails here with missingProperty, unlike an explicit
        // null, which already failed in the loop with unexpectedNull.
        return ErrorLogDataLite(
            tag = tag ?: throw Util.missingProperty("tag", "tag", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader),
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
            throwable = throwable,
        )
    }

    override fun toJson(writer: JsonWriter, value: ErrorLogDataLite?) {
        // Writing a null root value throws; callers that need null support wrap this adapter with
        // nullSafe.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("tag"); stringAdapter.toJson(writer, value.tag)
        writer.name("message"); stringAdapter.toJson(writer, value.message)
        writer.name("timestamp"); stringAdapter.toJson(writer, value.timestamp)
        writer.name("throwable"); nullableStringAdapter.toJson(writer, value.throwable)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ErrorLogDataLite)"
}
