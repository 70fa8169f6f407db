/*
 * Maps GetTournamentProgressesData to and from a JSON object whose only recognised key is
 * "selectors", an array of TournamentProgressSelector. fromJson reads that array through a list
 * adapter obtained from Moshi, discards unknown keys with their values, and rejects both a null
 * array and a missing key. toJson emits the same single key from the object's list.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class RemoteTournamentApi_GetTournamentProgressesDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteTournamentApi.GetTournamentProgressesData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("selectors")

    /**
     * The list adapter is built from a parameterized List type, so Moshi supplies the element
     * adapter for TournamentProgressSelector.
     */
    private val listOfTournamentProgressSelectorAdapter:
            JsonAdapter<List<RemoteTournamentApi.TournamentProgressSelector>> = moshi.adapter(Types.newParameterizedType(List::class.java,
        RemoteTournamentApi.TournamentProgressSelector::class.java), emptySet(), "selectors")

    override fun toString(): String = buildString(69) {
        append("GeneratedJsonAdapter(").append("RemoteTournamentApi.GetTournamentProgressesData")
        append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteTournamentApi.GetTournamentProgressesData {
        var selectors: List<RemoteTournamentApi.TournamentProgressSelector>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    selectors = listOfTournamentProgressSelectorAdapter.fromJson(reader)
                    // A JSON null for "selectors" is an error, but [] is accepted as an empty
                    // list.
                    if (selectors == null) {
                        throw Util.unexpectedNull("selectors", "selectors", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a nested object or array whole, so unknown keys of any
                    // shape are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-property check runs after endObject, so every key has already been read when
        // it fails.
        return RemoteTournamentApi.GetTournamentProgressesData(
            selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader)
        )
    }

    /**
     * Passing null throws; wrapping with nullSafe() is the way to write null.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteTournamentApi.GetTournamentProgressesData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("selectors")
        listOfTournamentProgressSelectorAdapter.toJson(writer, value_.selectors)

        writer.endObject()
    }
}
