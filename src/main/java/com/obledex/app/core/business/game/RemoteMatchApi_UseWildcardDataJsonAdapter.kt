/*
 * Reads and writes RemoteMatchApi.UseWildcardData as a JSON object with the single key wildcardId,
 * using Moshi. fromJson keeps the value in a nullable local while it scans and skips any other
 * keys, then constructs the value only after endObject, so that an absent key can be reported.
 * toJson writes back just that one key.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteMatchApi_UseWildcardDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<RemoteMatchApi.UseWildcardData>() {
    override fun toString(): String {
        // 52 is the exact length of the result: 21 for GeneratedJsonAdapter(, 30 for the type name
        // and 1 for the parenthesis.
        val sb = StringBuilder(52)
        sb.append("GeneratedJsonAdapter").append('(').append("RemoteMatchApi.UseWildcardData")
        sb.append(')')
        return sb.toString()
    }

    private val options: JsonReader.Options = JsonReader.Options.of("wildcardId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "wildcardId")

    override fun fromJson(reader: JsonReader): RemoteMatchApi.UseWildcardData {
        var wildcardId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A wildcardId that is explicitly null fails at once, and a repeated key
                // overwrites the earlier value.
                0 -> wildcardId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("wildcardId", "wildcardId", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This throws when the object had no wildcardId key at all, for example for the input {}.
        return RemoteMatchApi.UseWildcardData(
                wildcardId = wildcardId ?: throw Util.missingProperty("wildcardId", "wildcardId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.UseWildcardData?) {
        // A null value fails before anything reaches the writer.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("wildcardId")
        stringAdapter.toJson(writer, value_.wildcardId)
        writer.endObject()
    }
}
