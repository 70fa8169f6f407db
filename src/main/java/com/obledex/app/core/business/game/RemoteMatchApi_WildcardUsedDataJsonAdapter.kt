/*
 * Reads and writes RemoteMatchApi.WildcardUsedData as a JSON object with the single key match,
 * holding a Match model. fromJson skips any other keys and builds the value only after endObject,
 * so that a missing match key can be reported. Both directions hand the nested object entirely to
 * the Match adapter, which comes from the same Moshi instance.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.Match
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteMatchApi_WildcardUsedDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<RemoteMatchApi.WildcardUsedData>() {
    override fun toString(): String {
        // 53 is the exact length of the result: 21 for GeneratedJsonAdapter(, 31 for the type name
        // and 1 for the parenthesis.
        val sb = StringBuilder(53)
        sb.append("GeneratedJsonAdapter").append('(').append("RemoteMatchApi.WildcardUsedData")
        sb.append(')')
        return sb.toString()
    }

    private val options: JsonReader.Options = JsonReader.Options.of("match")

    private val matchAdapter: JsonAdapter<Match> = moshi.adapter<Match>(Match::class.java,
            emptySet(), "match")

    override fun fromJson(reader: JsonReader): RemoteMatchApi.WildcardUsedData {
        var match: Match? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The Match adapter consumes the whole inner object; this line rejects only an
                // explicit null for match itself.
                0 -> match = matchAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("match", "match", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This throws when the object had no match key, for example for the input {}.
        return RemoteMatchApi.WildcardUsedData(
                match = match ?: throw Util.missingProperty("match", "match", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.WildcardUsedData?) {
        // A null value fails before anything reaches the writer.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("match")
        matchAdapter.toJson(writer, value_.match)
        writer.endObject()
    }
}
