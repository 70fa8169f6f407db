/*
 * Reads and writes PuzzleSettings as a JSON object with a single optional language key. fromJson
 * notes in a bit mask whether the key appeared, then uses the plain constructor if it did and the
 * cached defaults constructor if it did not, so the declared default applies. toJson always writes
 * the key.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PuzzleSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<PuzzleSettings>() {
    private val options = JsonReader.Options.of("language")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "language")
    @Volatile private var constructorRef: Constructor<PuzzleSettings>? = null

    override fun fromJson(reader: JsonReader): PuzzleSettings {
        reader.beginObject()
        var language: String? = null
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // -2 clears bit 0, so an explicit JSON null also counts as present and leaves
                // language as null.
                0 -> { language = nullableStringAdapter.fromJson(reader); mask = mask and -2 }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // A mask of -2 means language was read; an absent key leaves -1, which makes the defaults
        // constructor apply the declared default.
        return if (mask == -2) {
            PuzzleSettings(language)
        } else {
            // The constructor is found by reflection on first use and then reused; its trailing
            // parameters take the mask and a marker, which is passed as null below.
            val ctor = constructorRef ?: PuzzleSettings::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            ctor.newInstance(language, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: PuzzleSettings?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject(); writer.name("language"); nullableStringAdapter.toJson(writer, value_.language); writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PuzzleSettings)"
}
