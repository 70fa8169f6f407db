/*
 * Reads and writes MatchKey as a JSON object with "matchId" and "round", skipping any other names.
 * When "round" is absent, reading uses the data class's synthetic defaults constructor. That
 * constructor is looked up once by reflection and cached, so the Kotlin default of 1 applies
 * instead of the placeholder 0.
 */
package com.obledex.app.core.business.game.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class MatchKeyJsonAdapter(moshi: Moshi) : JsonAdapter<MatchKey>() {
    /**
     * Volatile so that a constructor found by one thread is seen by others; a race only repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MatchKey>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round")
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "matchId")
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "round")

    override fun toString(): String = "GeneratedJsonAdapter(MatchKey)"

    override fun fromJson(reader: JsonReader): MatchKey {
        var matchId: String? = null
        var round: Int? = 0
        // Each set bit marks a parameter that still takes its default, and starting at -1 marks
        // all of them as pending.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A name that appears twice is read twice, and the later value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> matchId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("matchId", "matchId", reader)
                1 -> {
                    round = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("round", "round", reader)
                    // Clears bit 1, the position of round, which is the only parameter with a
                    // default.
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFFD is -1 with only bit 1 cleared, so this branch runs exactly when round was
        // read.
        if (mask0 == 0xFFFFFFFD.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MatchKey(
                    matchId = matchId
                            ?: throw Util.missingProperty("matchId", "matchId", reader),
                    round = round!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<MatchKey> = this.constructorRef
                    ?: MatchKey::class.java.getDeclaredConstructor(
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // With mask -1 the constructor ignores the 0 passed in and uses round 1, so
            // {"matchId":"m"} reads as MatchKey("m", 1).
            return localConstructor.newInstance(
                    matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                    round,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: MatchKey?) {
        // Nullable keys must be wrapped with nullSafe(), which writes JSON null instead of
        // reaching this adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("matchId")
        stringAdapter.toJson(writer, value_.matchId)
        writer.name("round")
        intAdapter.toJson(writer, value_.round)
        writer.endObject()
    }
}
