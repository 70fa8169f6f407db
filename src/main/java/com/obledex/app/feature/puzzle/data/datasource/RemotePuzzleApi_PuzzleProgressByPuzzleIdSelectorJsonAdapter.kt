/*
 * Converts a JSON object with "type" and "puzzleId" strings to and from
 * RemotePuzzleApi.PuzzleProgressByPuzzleIdSelector. fromJson reads both values with one String
 * adapter and uses the bitmask mask0 to note whether "type" appeared. That choice decides between
 * calling the constructor directly and calling, by reflection, the constructor that fills in the
 * default for type. toJson writes both fields back unconditionally.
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
public class RemotePuzzleApi_PuzzleProgressByPuzzleIdSelectorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemotePuzzleApi.PuzzleProgressByPuzzleIdSelector>() {
    /**
     * Index 0 stands for "type" and index 1 for "puzzleId"; selectName returns -1 for names
     * outside this table.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "puzzleId")

    /**
     * This single String adapter reads and writes both fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    /**
     * Lazily stores the constructor found by reflection, so the lookup runs once in the usual
     * case. It is volatile so other threads see the stored reference, and a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RemotePuzzleApi.PuzzleProgressByPuzzleIdSelector>? =
            null

    public override fun toString(): String =
            "GeneratedJsonAdapter(RemotePuzzleApi.PuzzleProgressByPuzzleIdSelector)"

    public override fun fromJson(reader: JsonReader):
            RemotePuzzleApi.PuzzleProgressByPuzzleIdSelector {
        var type: String? = null
        var puzzleId: String? = null
        // All bits start set, meaning "use the default"; bit 0 belongs to type and is the only bit
        // this method clears.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for type throws here instead of falling back to the default,
                    // because only an absent key leaves bit 0 set.
                    type = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("type", "type", reader)
                    // Clearing bit 0 turns -1 into -2 (0xfffffffe as an Int).
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // puzzleId has no bit in the mask; its absence is caught only after the loop,
                    // by missingProperty.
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
        // Example: {"puzzleId":"p","type":"t"} leaves mask0 at -2 and takes the direct
        // constructor, while {"puzzleId":"p"} leaves -1 and takes the reflective path.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are present.
            return RemotePuzzleApi.PuzzleProgressByPuzzleIdSelector(
                type = type!!,
                puzzleId = puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RemotePuzzleApi.PuzzleProgressByPuzzleIdSelector> =
                this.constructorRef ?:
                    RemotePuzzleApi.PuzzleProgressByPuzzleIdSelector::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments follow the looked-up signature, which is two Strings, the Int mask and
            // the marker; type is null here and bit 0 tells the constructor to substitute its
            // default.
            return localConstructor.newInstance(
                type,
                puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader),
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter,
            value_: RemotePuzzleApi.PuzzleProgressByPuzzleIdSelector?): Unit {
        // Passing null throws, so callers that may hold null need nullSafe().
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
