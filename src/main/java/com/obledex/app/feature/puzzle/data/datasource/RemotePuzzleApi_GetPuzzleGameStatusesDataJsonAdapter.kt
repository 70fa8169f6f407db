/*
 * Converts RemotePuzzleApi.GetPuzzleGameStatusesData to and from a JSON object whose single
 * required key "selectors" holds an array of PuzzleGameStatusSelector objects. Moshi supplies the
 * element adapter, so each selector is read and written by whatever adapter it has registered for
 * that type. Unknown keys are skipped. A null or absent "selectors" throws rather than yielding an
 * empty collection.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class RemotePuzzleApi_GetPuzzleGameStatusesDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<RemotePuzzleApi.GetPuzzleGameStatusesData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("selectors")

    /**
     * Built once per adapter instance and reused for every call, so element adapter lookup is not
     * repeated per document.
     */
    private val collectionOfPuzzleGameStatusSelectorAdapter:
            JsonAdapter<Collection<RemotePuzzleApi.PuzzleGameStatusSelector>> =
            moshi.adapter<Collection<RemotePuzzleApi.PuzzleGameStatusSelector>>(Types.newParameterizedType(Collection::class.java,
            RemotePuzzleApi.PuzzleGameStatusSelector::class.java), emptySet(), "selectors")

    override fun toString(): String = buildString(63) {
            append("GeneratedJsonAdapter(").append("RemotePuzzleApi.GetPuzzleGameStatusesData").append(')') }

    override fun fromJson(reader: JsonReader): RemotePuzzleApi.GetPuzzleGameStatusesData? {
        var selectors: Collection<RemotePuzzleApi.PuzzleGameStatusSelector>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for "selectors" and -1 for any other key, whose name and value
            // are then skipped in that order.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // The key may repeat; each occurrence overwrites the previous collection.
                0 -> selectors = collectionOfPuzzleGameStatusSelectorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("selectors",
                        "selectors", reader)
            }
        }
        reader.endObject()
        // An empty array is accepted and produces an empty collection; only a missing key throws.
        return RemotePuzzleApi.GetPuzzleGameStatusesData(
            selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemotePuzzleApi.GetPuzzleGameStatusesData?) {
        // Null values are rejected; use nullSafe() to write them as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("selectors")
        collectionOfPuzzleGameStatusSelectorAdapter.toJson(writer, value_.selectors)
        writer.endObject()
    }
}
