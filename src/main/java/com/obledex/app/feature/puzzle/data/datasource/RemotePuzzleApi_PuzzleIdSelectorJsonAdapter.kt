/*
 * Converts a JSON object with "type" and "puzzleId" strings to and from
 * RemotePuzzleApi.PuzzleIdSelector. fromJson reads both fields through one shared String adapter
 * and records in mask0 whether "type" was present. With "type" present it calls the ordinary
 * constructor. Without it, it uses a reflected constructor that takes a bitmask and substitutes
 * the default for type. toJson always writes both fields.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "ArrayInDataClass", "RedundantExplicitType", "LocalVariableName",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "FunctionName")
public class RemotePuzzleApi_PuzzleIdSelectorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemotePuzzleApi.PuzzleIdSelector>() {
    /**
     * selectName maps "type" to 0, "puzzleId" to 1 and any other name to -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "puzzleId")

    /**
     * One String adapter serves both fields, and a JSON null it returns is turned into an error by
     * the caller.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    /**
     * Holds the reflected constructor after its first lookup so later reads skip
     * getDeclaredConstructor; volatile makes the stored reference visible to other threads, and if
     * two threads race, both look it up and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<RemotePuzzleApi.PuzzleIdSelector>? = null

    public override fun toString(): String = "GeneratedJsonAdapter(RemotePuzzleApi.PuzzleIdSelector)"

    public override fun fromJson(reader: JsonReader): RemotePuzzleApi.PuzzleIdSelector {
        var type: String? = null
        var puzzleId: String? = null
        // Every bit starts set, and a set bit asks the constructor to use that parameter's
        // default; only bit 0, for type, is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("type", "type", reader)
                    // Example: -1 and 0xfffffffe gives 0xfffffffe, that is -2, which is exactly
                    // the value tested after the loop.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    puzzleId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("puzzleId", "puzzleId", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With {"type":"a","puzzleId":"p"} the mask is -2 and this branch runs; with
        // {"puzzleId":"p"} it stays -1 and the reflective branch runs.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are present.
            return RemotePuzzleApi.PuzzleIdSelector(
                type = type!!,
                puzzleId = puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RemotePuzzleApi.PuzzleIdSelector> =
                this.constructorRef ?:
                    RemotePuzzleApi.PuzzleIdSelector::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // type goes in as null with bit 0 set, so the constructor fills in its default; the
            // trailing null fills the marker parameter, and puzzleId remains mandatory on this
            // path too.
            return localConstructor.newInstance(
                type,
                puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader),
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: RemotePuzzleApi.PuzzleIdSelector?): Unit {
        // Both fields are written every time, even when type holds its default value.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("puzzleId")
        stringAdapter.toJson(writer, value_.puzzleId)
        writer.endObject()
    }
}
