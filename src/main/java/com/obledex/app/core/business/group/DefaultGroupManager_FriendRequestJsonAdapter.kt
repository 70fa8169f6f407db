/*
 * Reads and writes DefaultGroupManager.FriendRequest as a JSON object with one required numeric
 * timestamp, skipping any other names.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [DefaultGroupManager.FriendRequest].
 */
public class DefaultGroupManager_FriendRequestJsonAdapter(moshi: Moshi) :
        JsonAdapter<DefaultGroupManager.FriendRequest>() {
    /**
     * selectName returns 0 for timestamp and -1 for any name not listed here.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("timestamp")

    public override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("DefaultGroupManager.FriendRequest").append(')')
    }

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "timestamp")

    public override fun fromJson(reader: JsonReader): DefaultGroupManager.FriendRequest {
        var timestamp: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null throws here. A missing timestamp is caught after the loop,
                    // so both cases end in a JsonDataException naming the property.
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "timestamp", "timestamp", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Built only after endObject, so a malformed object fails before anything is constructed.
        // With duplicate names, the last timestamp read wins.
        return DefaultGroupManager.FriendRequest(
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        )
    }

    public override fun toJson(writer: JsonWriter, value_: DefaultGroupManager.FriendRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }
}
