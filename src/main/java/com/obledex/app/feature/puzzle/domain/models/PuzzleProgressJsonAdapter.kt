/*
 * Converts PuzzleProgress to and from a JSON object with Moshi. fromJson reads keys in any order
 * into local variables and records in an integer bit mask which defaulted properties appeared. It
 * then builds the object through the plain constructor when all of them were present, or else
 * through Kotlin's default-arguments constructor, which is found by reflection once and cached.
 * toJson writes all seven properties back in a fixed order, using the same delegate adapters that
 * are created in the constructor.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PuzzleProgressJsonAdapter(moshi: Moshi) : JsonAdapter<PuzzleProgress>() {
    /**
     * The order of these names defines the branches in fromJson: index 0 is puzzleId and index 6
     * is matchId, and selectName returns -1 for any other key.
     */
    private val options = JsonReader.Options.of(
        "puzzleId",
        "startsPerRun",
        "pointsPerRun",
        "finished",
        "reward",
        "acknowledged",
        "matchId"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "puzzleId")
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "startsPerRun")
    private val listOfNullableIntAdapter: JsonAdapter<List<Int?>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "pointsPerRun")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "finished")
    private val nullableMapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java, Long::class.javaObjectType), emptySet(), "reward")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "matchId")
    @Volatile private var constructorRef: Constructor<PuzzleProgress>? = null

    override fun fromJson(reader: JsonReader): PuzzleProgress {
        reader.beginObject()
        var puzzleId: String? = null
        var startsPerRun: List<Int>? = null
        var pointsPerRun: List<Int?>? = null
        // These are placeholders: if the key is absent, its mask bit stays set and the defaults
        // path uses the declared default instead of this value.
        var finished = false
        var reward: Map<Asset, Long>? = null
        var acknowledged = false
        var matchId: String? = null
        // Bit n stands for the property at options index n. Every bit starts set, and each
        // defaulted property that is read clears its own bit; bit 0 (puzzleId) is never cleared.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for puzzleId throws here, but a missing puzzleId key is only
                // detected after the loop.
                0 -> puzzleId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("puzzleId", "puzzleId", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
                1 -> { startsPerRun = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startsPerRun", "startsPerRun", reader); mask = mask and 2.inv() }
                2 -> { pointsPerRun = listOfNullableIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pointsPerRun", "pointsPerRun", reader); mask = mask and 4.inv() }
                3 -> { finished = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("finished", "finished", reader); mask = mask and 8.inv() }
                // reward and matchId accept JSON null, so an explicit null still counts as present
                // and clears the bit.
                4 -> { reward = nullableMapOfAssetLongAdapter.fromJson(reader); mask = mask and 16.inv() }
                5 -> { acknowledged = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("acknowledged", "acknowledged", reader); mask = mask and 32.inv() }
                6 -> { matchId = nullableStringAdapter.fromJson(reader); mask = mask and 64.inv() }
            }
        }
        reader.endObject()

        // -127 is -1 with bits 1 through 6 cleared, meaning all six defaulted properties were
        // read; a missing matchId, for example, leaves bit 64 set, which gives -63 and takes the
        // defaults path.
        return if (mask == -127) {
            // fast constructor path: every defaulted property was present
            PuzzleProgress(
                puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader),
                startsPerRun as List<Int>,
                pointsPerRun as List<Int?>,
                finished,
                reward,
                acknowledged,
                matchId
            )
        } else {
            // defaults path
            val ctor = constructorRef ?: PuzzleProgress::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                List::class.java,
                Boolean::class.java,
                Map::class.java,
                Boolean::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this@PuzzleProgressJsonAdapter.constructorRef = it }
            // The mask tells the defaults constructor to use the declared default for each set
            // bit, and the trailing null fills the marker parameter.
            ctor.newInstance(
                puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader),
                startsPerRun,
                pointsPerRun,
                finished,
                reward,
                acknowledged,
                matchId,
                mask,
                null
            )
        }
    }

    /**
     * Writes every property name each time in a fixed order, each value going through the same
     * delegate adapter that fromJson uses for it.
     */
    override fun toJson(writer: JsonWriter, value_: PuzzleProgress?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("puzzleId"); stringAdapter.toJson(writer, value_.puzzleId)
        writer.name("startsPerRun"); listOfIntAdapter.toJson(writer, value_.startsPerRun)
        writer.name("pointsPerRun"); listOfNullableIntAdapter.toJson(writer, value_.pointsPerRun)
        writer.name("finished"); booleanAdapter.toJson(writer, value_.finished)
        writer.name("reward"); nullableMapOfAssetLongAdapter.toJson(writer, value_.reward)
        writer.name("acknowledged"); booleanAdapter.toJson(writer, value_.acknowledged)
        writer.name("matchId"); nullableStringAdapter.toJson(writer, value_.matchId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PuzzleProgress)"
}
