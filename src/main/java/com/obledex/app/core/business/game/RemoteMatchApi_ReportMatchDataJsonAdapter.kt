/*
 * Reads and writes RemoteMatchApi.ReportMatchData as a JSON object with the keys matchId, round
 * and description, using Moshi. fromJson fills one nullable local per key while it scans the
 * object. It builds the value only after endObject, so that absent keys can be reported. toJson
 * writes the three keys in a fixed order, using the same adapters, which are fetched once when
 * this adapter is built.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteMatchApi_ReportMatchDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<RemoteMatchApi.ReportMatchData>() {
    override fun toString(): String {
        // 52 is the exact length of the result: 21 characters for GeneratedJsonAdapter( plus 30
        // for the type name plus 1 for the closing parenthesis.
        val sb = StringBuilder(52)
        sb.append("GeneratedJsonAdapter").append('(').append("RemoteMatchApi.ReportMatchData")
        sb.append(')')
        return sb.toString()
    }

    /**
     * The position of each name is the index that selectName returns and that the when branches
     * test, so reorder both together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round", "description")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "matchId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
            emptySet(), "round")

    override fun fromJson(reader: JsonReader): RemoteMatchApi.ReportMatchData {
        var matchId: String? = null
        var round: Int? = null
        var description: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key given an explicit JSON null fails at once, and a repeated key overwrites
                // the earlier value.
                0 -> matchId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("matchId", "matchId", reader)
                1 -> round = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("round", "round", reader)
                2 -> description = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("description", "description", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Key order in the input doesn't matter here, and any absent key throws an error that
        // names that property.
        return RemoteMatchApi.ReportMatchData(
                matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                round = round ?: throw Util.missingProperty("round", "round", reader),
                description = description ?: throw Util.missingProperty("description", "description", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.ReportMatchData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("matchId")
        stringAdapter.toJson(writer, value_.matchId)
        writer.name("round")
        intAdapter.toJson(writer, value_.round)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}
