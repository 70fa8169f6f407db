/*
 * Reads and writes GetTournamentBatchesData as a JSON object holding one required array,
 * "selectors". fromJson scans the keys and passes the "selectors" value to a list adapter that
 * Moshi builds for List<TournamentBatchSelector>. It skips every other key and builds the data
 * object once the closing brace is read. toJson writes the single key back through the same list
 * adapter.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class RemoteTournamentApi_GetTournamentBatchesDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteTournamentApi.GetTournamentBatchesData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("selectors")

    /**
     * Moshi resolves the element adapter for TournamentBatchSelector, so how each selector is read
     * and written is decided there, not in this class.
     */
    private val listOfTournamentBatchSelectorAdapter:
            JsonAdapter<List<RemoteTournamentApi.TournamentBatchSelector>> = moshi.adapter(Types.newParameterizedType(List::class.java,
        RemoteTournamentApi.TournamentBatchSelector::class.java), emptySet(), "selectors")

    override fun toString(): String = buildString(66) {
        append("GeneratedJsonAdapter(").append("RemoteTournamentApi.GetTournamentBatchesData")
        append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteTournamentApi.GetTournamentBatchesData {
        var selectors: List<RemoteTournamentApi.TournamentBatchSelector>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    selectors = listOfTournamentBatchSelectorAdapter.fromJson(reader)
                    // An explicit null fails here, while an empty array passes and yields an empty
                    // list.
                    if (selectors == null) {
                        throw Util.unexpectedNull("selectors", "selectors", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key fails only after the whole object has been consumed; a repeated key keeps
        // its last value.
        return RemoteTournamentApi.GetTournamentBatchesData(
            selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader)
        )
    }

    /**
     * Refuses a null value rather than emitting JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteTournamentApi.GetTournamentBatchesData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("selectors")
        listOfTournamentBatchSelectorAdapter.toJson(writer, value_.selectors)

        writer.endObject()
    }
}
