/*
 * Converts a JSON object with one "progress" field to and from
 * RemotePuzzleApi.PuzzleProgressUpdatedData, passing the nested object to the RemotePuzzleProgress
 * adapter obtained from Moshi. fromJson scans every name once, keeps the "progress" value and
 * skips all other names; toJson writes that single nested object back.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleProgress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "ArrayInDataClass", "RedundantExplicitType", "LocalVariableName",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "FunctionName")
public class RemotePuzzleApi_PuzzleProgressUpdatedDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemotePuzzleApi.PuzzleProgressUpdatedData>() {
    /**
     * selectName returns 0 for "progress" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("progress")

    private val remotePuzzleProgressAdapter: JsonAdapter<RemotePuzzleProgress> =
        moshi.adapter(RemotePuzzleProgress::class.java, emptySet(), "progress")

    public override fun toString(): String =
            "GeneratedJsonAdapter(RemotePuzzleApi.PuzzleProgressUpdatedData)"

    public override fun fromJson(reader: JsonReader): RemotePuzzleApi.PuzzleProgressUpdatedData {
        var progress: RemotePuzzleProgress? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null value throws unexpectedNull; a repeated key overwrites the
                // value read earlier, and errors inside the nested object come from the
                // RemotePuzzleProgress adapter.
                0 -> progress =
                        remotePuzzleProgressAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("progress", "progress", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A null at this point means "progress" was absent, which throws missingProperty.
        return RemotePuzzleApi.PuzzleProgressUpdatedData(
            progress = progress ?: throw Util.missingProperty("progress", "progress", reader)
        )
    }

    public override fun toJson(writer: JsonWriter,
            value_: RemotePuzzleApi.PuzzleProgressUpdatedData?): Unit {
        // A null value cannot be written; callers that may hold null must wrap the adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("progress")
        // The nested object is written in whatever form the RemotePuzzleProgress adapter produces.
        remotePuzzleProgressAdapter.toJson(writer, value_.progress)
        writer.endObject()
    }
}
