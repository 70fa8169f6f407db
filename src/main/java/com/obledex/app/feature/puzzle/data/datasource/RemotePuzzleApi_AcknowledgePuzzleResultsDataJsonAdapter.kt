/*
 * Converts RemotePuzzleApi.AcknowledgePuzzleResultsData to and from a JSON object with a single
 * required "puzzleIds" array of strings. The Moshi-supplied collection adapter reads and writes
 * the elements. Unknown keys are skipped on input. A null or absent "puzzleIds" throws instead of
 * producing an object.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class RemotePuzzleApi_AcknowledgePuzzleResultsDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<RemotePuzzleApi.AcknowledgePuzzleResultsData>() {
    /**
     * Index 0 of this table is the only name that selectName can match; anything else returns -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("puzzleIds")

    private val collectionOfStringAdapter: JsonAdapter<Collection<String>> =
            moshi.adapter<Collection<String>>(Types.newParameterizedType(Collection::class.java, String::class.java), emptySet(),
            "puzzleIds")

    override fun toString(): String = buildString(66) {
            append("GeneratedJsonAdapter(").append("RemotePuzzleApi.AcknowledgePuzzleResultsData").append(')')
              }

    override fun fromJson(reader: JsonReader): RemotePuzzleApi.AcknowledgePuzzleResultsData? {
        var puzzleIds: Collection<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If "puzzleIds" appears more than once, the last value read replaces the earlier
            // ones.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null fails here as unexpectedNull; a missing key reaches the
                // missingProperty check below.
                0 -> puzzleIds = collectionOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("puzzleIds", "puzzleIds",
                        reader)
            }
        }
        reader.endObject()
        // endObject has already consumed the closing brace, so errors thrown here report the
        // reader's position after the object.
        return RemotePuzzleApi.AcknowledgePuzzleResultsData(
            puzzleIds = puzzleIds ?: throw Util.missingProperty("puzzleIds", "puzzleIds", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemotePuzzleApi.AcknowledgePuzzleResultsData?) {
        // Writing a null value is an error unless the adapter is wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("puzzleIds")
        collectionOfStringAdapter.toJson(writer, value_.puzzleIds)
        writer.endObject()
    }
}
