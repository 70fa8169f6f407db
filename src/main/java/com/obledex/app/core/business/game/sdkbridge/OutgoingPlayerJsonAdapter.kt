/*
 * Converts OutgoingPlayer to and from JSON objects, delegating values to per-type adapters fetched
 * once from Moshi. Reading walks the keys and tracks in a bit mask which defaulted properties
 * appeared. It then builds the player through the primary constructor when all of them appeared,
 * or otherwise through a cached reflective constructor that fills absent ones from their declared
 * defaults. Writing emits all eight properties in a fixed order.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for OutgoingPlayer.
 * Every property except [OutgoingPlayer.index] may be absent; constructor defaults apply then.
 */
class OutgoingPlayerJsonAdapter(moshi: Moshi) : JsonAdapter<OutgoingPlayer>() {

    /**
     * selectName returns a position in this list, so its order must match the branch numbers in
     * fromJson; keys not listed yield -1.
     */
    private val options = JsonReader.Options.of(
        "index", "active", "color", "quit", "committed", "rank", "score", "validMoveTypes",
    )

    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "index")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "active")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "color")
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "rank")
    private val listOfStringAdapter = moshi.adapter<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "validMoveTypes",
    )

    override fun toString(): String = "GeneratedJsonAdapter(OutgoingPlayer)"

    override fun fromJson(reader: JsonReader): OutgoingPlayer {
        reader.beginObject()
        var index: Int? = null
        var active: Boolean = false
        var color: String? = null
        var quit: Boolean = false
        var committed: Boolean = false
        var rank: Int? = null
        var score: Int? = null
        var validMoveTypes: List<String>? = null
        // A cleared bit marks a defaulted property that was present in the JSON.
        var mask = -1

        // mask starts as all ones, and each present defaulted property clears bit n for
        // constructor parameter n. For example, only index and color present leaves 0xFFFFFFFB;
        // bit 0, for index, is never cleared. A repeated key is read again and its last value
        // wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index", reader)
                1 -> {
                    active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    // An explicit JSON null still clears the bit, so null overrides the default
                    // instead of using it; rank and score behave the same way.
                    color = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    quit = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quit", "quit", reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    committed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("committed", "committed", reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    rank = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    score = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    validMoveTypes = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("validMoveTypes", "validMoveTypes", reader)
                    mask = mask and 0x80.inv()
                }
                -1 -> {
                    // Unknown keys are consumed together with their whole value, so the next
                    // hasNext sees the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All defaulted properties were present: call the primary constructor directly.
        if (mask == 0xFE.inv()) {
            // This path needs bits 1 to 7 all cleared. Bit 7 cleared means validMoveTypes was
            // assigned a non-null list, so the cast below holds.
            return OutgoingPlayer(
                index ?: throw Util.missingProperty("index", "index", reader),
                active, color, quit, committed, rank, score,
                validMoveTypes as List<String>,
            )
        }
        // The synthetic defaults constructor takes the eight properties, the mask and a marker,
        // and uses the default for each parameter whose bit is still set; it is looked up once and
        // cached in constructorRef.
        val ctor = this.constructorRef ?: OutgoingPlayer::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // index is checked only here, so a missing index fails after the whole object has been
        // read.
        return ctor.newInstance(
            index ?: throw Util.missingProperty("index", "index", reader),
            active, color, quit, committed, rank, score,
            validMoveTypes, mask, null,
        )
    }

    override fun toJson(writer: JsonWriter, value: OutgoingPlayer?) {
        // A null player is rejected rather than written; callers needing JSON null must wrap this
        // adapter with nullSafe.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("index"); intAdapter.toJson(writer, value.index)
        writer.name("active"); booleanAdapter.toJson(writer, value.active)
        // Null color, rank and score are written as JSON null, which Moshi drops along with the
        // name unless the writer serializes nulls.
        writer.name("color"); nullableStringAdapter.toJson(writer, value.color)
        writer.name("quit"); booleanAdapter.toJson(writer, value.quit)
        writer.name("committed"); booleanAdapter.toJson(writer, value.committed)
        writer.name("rank"); nullableIntAdapter.toJson(writer, value.rank)
        writer.name("score"); nullableIntAdapter.toJson(writer, value.score)
        writer.name("validMoveTypes"); listOfStringAdapter.toJson(writer, value.validMoveTypes)
        writer.endObject()
    }

    /**
     * Volatile makes a constructor cached by one thread visible to others; a race between threads
     * only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<OutgoingPlayer>? = null
}
