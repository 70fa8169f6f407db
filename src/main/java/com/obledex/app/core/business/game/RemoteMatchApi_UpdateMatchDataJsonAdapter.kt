/*
 * Reads and writes RemoteMatchApi.UpdateMatchData as a JSON object with the keys matchId, round
 * and update, where update is a nested ClientUpdatableMatchAttributes object. fromJson scans the
 * object once into nullable locals and builds the value only after endObject, so that missing keys
 * can be reported. toJson writes the keys in a fixed order. The nested object is read and written
 * entirely by its own adapter, which comes from the same Moshi instance when this adapter is
 * built.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteMatchApi_UpdateMatchDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<RemoteMatchApi.UpdateMatchData>() {
    override fun toString(): String {
        // 52 is the exact length of the result: 21 for GeneratedJsonAdapter(, 30 for the type name
        // and 1 for the parenthesis.
        val sb = StringBuilder(52)
        sb.append("GeneratedJsonAdapter").append('(').append("RemoteMatchApi.UpdateMatchData")
        sb.append(')')
        return sb.toString()
    }

    /**
     * The indices 0, 1 and 2 that selectName returns map to these names in this order, and they
     * must match the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round", "update")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "matchId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
            emptySet(), "round")

    private val clientUpdatableMatchAttributesAdapter:
            JsonAdapter<RemoteMatchApi.ClientUpdatableMatchAttributes> =
            moshi.adapter<RemoteMatchApi.ClientUpdatableMatchAttributes>(
                    RemoteMatchApi.ClientUpdatableMatchAttributes::class.java, emptySet(), "update")

    override fun fromJson(reader: JsonReader): RemoteMatchApi.UpdateMatchData {
        var matchId: String? = null
        var round: Int? = null
        var update: RemoteMatchApi.ClientUpdatableMatchAttributes? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> matchId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("matchId", "matchId", reader)
                1 -> round = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("round", "round", reader)
                // The nested adapter consumes the whole inner object; this line rejects only a
                // null given for update itself.
                2 -> update = clientUpdatableMatchAttributesAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("update", "update", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This runs after the full object is read, so the input keys may come in any order, and an
        // absent key throws an error that names it.
        return RemoteMatchApi.UpdateMatchData(
                matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                round = round ?: throw Util.missingProperty("round", "round", reader),
                update = update ?: throw Util.missingProperty("update", "update", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.UpdateMatchData?) {
        // A null value fails before anything is written, so the writer is left untouched.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("matchId")
        stringAdapter.toJson(writer, value_.matchId)
        writer.name("round")
        intAdapter.toJson(writer, value_.round)
        writer.name("update")
        clientUpdatableMatchAttributesAdapter.toJson(writer, value_.update)
        writer.endObject()
    }
}
