/*
 * Turns GetTournamentsData into a JSON object with a single "selectors" array of
 * TournamentSelector and reads it back. fromJson delegates the array to a list adapter from Moshi,
 * skips keys it does not know, and requires "selectors" to be present and non-null. toJson writes
 * that one key through the same adapter.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class RemoteTournamentApi_GetTournamentsDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteTournamentApi.GetTournamentsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("selectors")

    /**
     * Element handling for TournamentSelector comes from whatever adapter Moshi holds for that
     * type.
     */
    private val listOfTournamentSelectorAdapter:
            JsonAdapter<List<RemoteTournamentApi.TournamentSelector>> = moshi.adapter(Types.newParameterizedType(List::class.java,
        RemoteTournamentApi.TournamentSelector::class.java), emptySet(), "selectors")

    override fun toString(): String = buildString(60) {
        append("GeneratedJsonAdapter(").append("RemoteTournamentApi.GetTournamentsData")
        append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteTournamentApi.GetTournamentsData {
        var selectors: List<RemoteTournamentApi.TournamentSelector>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    selectors = listOfTournamentSelectorAdapter.fromJson(reader)
                    // A null array is rejected here; an empty one is kept as an empty list.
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
        // If "selectors" never appeared, this fails after the object is fully read; with
        // duplicates the last array is used.
        return RemoteTournamentApi.GetTournamentsData(
            selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader)
        )
    }

    /**
     * Null input throws rather than producing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteTournamentApi.GetTournamentsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("selectors")
        listOfTournamentSelectorAdapter.toJson(writer, value_.selectors)

        writer.endObject()
    }
}
