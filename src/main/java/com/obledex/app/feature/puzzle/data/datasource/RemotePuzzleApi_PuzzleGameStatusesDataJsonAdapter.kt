/*
 * Converts a JSON object with a "statuses" array to and from
 * RemotePuzzleApi.PuzzleGameStatusesData, handing each element of the array to the
 * RemotePuzzleGameStatus adapter that the given Moshi instance supplies. fromJson makes one pass
 * over the object's names, keeps the value of "statuses" and skips every other name, while toJson
 * writes that single field back.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleGameStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "ArrayInDataClass", "RedundantExplicitType", "LocalVariableName",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "FunctionName")
public class RemotePuzzleApi_PuzzleGameStatusesDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemotePuzzleApi.PuzzleGameStatusesData>() {
    /**
     * selectName returns the index of a matching name in this table, 0 for "statuses", or -1 for
     * any name not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("statuses")

    private val collectionOfRemotePuzzleGameStatusAdapter: JsonAdapter<Collection<RemotePuzzleGameStatus>> =
        moshi.adapter(Types.newParameterizedType(Collection::class.java, RemotePuzzleGameStatus::class.java),
        emptySet(), "statuses")

    public override fun toString(): String = "GeneratedJsonAdapter(RemotePuzzleApi.PuzzleGameStatusesData)"

    public override fun fromJson(reader: JsonReader): RemotePuzzleApi.PuzzleGameStatusesData {
        var statuses: Collection<RemotePuzzleGameStatus>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here, but an empty array passes and gives an
                // empty collection; if the key repeats, the later value replaces the earlier one.
                0 -> statuses =
                        collectionOfRemotePuzzleGameStatusAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("statuses", "statuses", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A null here means the key never appeared at all, so missingProperty is thrown rather
        // than unexpectedNull.
        return RemotePuzzleApi.PuzzleGameStatusesData(
            statuses = statuses ?: throw Util.missingProperty("statuses", "statuses", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: RemotePuzzleApi.PuzzleGameStatusesData?):
            Unit {
        // Only a non-null value can be written; a caller that may hold null needs this adapter
        // wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("statuses")
        collectionOfRemotePuzzleGameStatusAdapter.toJson(writer, value_.statuses)
        writer.endObject()
    }
}
