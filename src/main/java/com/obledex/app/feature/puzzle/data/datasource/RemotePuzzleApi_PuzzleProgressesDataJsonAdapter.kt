/*
 * Converts a JSON object with a "progresses" array to and from
 * RemotePuzzleApi.PuzzleProgressesData. Each element is read and written by the
 * RemotePuzzleProgress adapter that Moshi supplies for the Collection type. fromJson keeps the
 * "progresses" value and skips every other name, and toJson writes the one field back.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleProgress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "ArrayInDataClass", "RedundantExplicitType", "LocalVariableName",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "FunctionName")
public class RemotePuzzleApi_PuzzleProgressesDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemotePuzzleApi.PuzzleProgressesData>() {
    /**
     * selectName returns 0 for "progresses" and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("progresses")

    /**
     * The parameterized Collection<RemotePuzzleProgress> type lets Moshi read a JSON array element
     * by element and write the collection back as an array.
     */
    private val collectionOfRemotePuzzleProgressAdapter: JsonAdapter<Collection<RemotePuzzleProgress>> =
        moshi.adapter(Types.newParameterizedType(Collection::class.java,
        RemotePuzzleProgress::class.java), emptySet(), "progresses")

    public override fun toString(): String = "GeneratedJsonAdapter(RemotePuzzleApi.PuzzleProgressesData)"

    public override fun fromJson(reader: JsonReader): RemotePuzzleApi.PuzzleProgressesData {
        var progresses: Collection<RemotePuzzleProgress>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws unexpectedNull, while an empty array is accepted as an empty
                // collection; if the key appears twice, the last value wins.
                0 -> progresses =
                        collectionOfRemotePuzzleProgressAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("progresses", "progresses", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // progresses is still null only when the key was missing, and that case throws
        // missingProperty.
        return RemotePuzzleApi.PuzzleProgressesData(
            progresses = progresses ?: throw Util.missingProperty("progresses", "progresses",
                    reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: RemotePuzzleApi.PuzzleProgressesData?):
            Unit {
        // Only non-null values can be written; wrap with nullSafe() where null is possible.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("progresses")
        collectionOfRemotePuzzleProgressAdapter.toJson(writer, value_.progresses)
        writer.endObject()
    }
}
