/*
 * Reads and writes the engine session Options as a JSON object with four keys: scaleFactor,
 * playerIndex, locale and showTutorial. Each field is converted by an adapter for its own type,
 * taken from the Moshi instance at construction; the numeric and boolean adapters are requested
 * for primitive types. fromJson gathers the values in any key order into nullable locals and
 * ignores unknown keys. After the closing brace, it requires all four values before it builds
 * Options, and toJson writes them back in a fixed order.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OptionsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Options>() {
    /**
     * selectName maps each key to its position here, which must match branches 0 to 3 in fromJson;
     * moving a name without moving its branch would put a value into the wrong field.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "scaleFactor",
            "playerIndex",
            "locale",
            "showTutorial",
        )

    /**
     * The adapter is requested for the primitive float type, so a JSON null is returned as null,
     * which fromJson turns into an error.
     */
    private val floatAdapter: JsonAdapter<Float> =
        moshi.adapter<Float>(Float::class.javaPrimitiveType!!, emptySet(), "scaleFactor")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "playerIndex")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "locale")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(
            Boolean::class.javaPrimitiveType!!,
            emptySet(),
            "showTutorial",
        )

    /**
     * The capacity of 29 is the exact length: 21 for the prefix, 7 for the type name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Options").append(')')
    }

    override fun fromJson(reader: JsonReader): Options {
        var scaleFactor: Float? = null
        var playerIndex: Int? = null
        var locale: String? = null
        var showTutorial: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again, and its last value wins.
            when (reader.selectName(options)) {
                0 ->
                    scaleFactor =
                        floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "scaleFactor",
                            "scaleFactor",
                            reader,
                        )
                1 ->
                    playerIndex =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "playerIndex",
                            "playerIndex",
                            reader,
                        )
                2 ->
                    locale =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "locale",
                            "locale",
                            reader,
                        )
                // A JSON null for any of the four keys throws here, so default values never stand
                // in for null.
                3 ->
                    showTutorial =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "showTutorial",
                            "showTutorial",
                            reader,
                        )
                -1 -> {
                    // An unknown key makes selectName return -1 without consuming the name, so the
                    // name is skipped first and then its whole value, including any nested
                    // content.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every Options field is required; for example, an object without showTutorial fails here
        // even when the other three keys are valid.
        return Options(
            scaleFactor = scaleFactor ?: throw Util.missingProperty("scaleFactor", "scaleFactor", reader),
            playerIndex = playerIndex ?: throw Util.missingProperty("playerIndex", "playerIndex", reader),
            locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
            showTutorial = showTutorial ?: throw Util.missingProperty("showTutorial", "showTutorial", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: Options?,
    ) {
        // A null value cannot be written as JSON null here; callers must wrap the adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // The keys are written in the same order as the options list, and each value goes through
        // the same adapter that reads it.
        writer.beginObject()
        writer.name("scaleFactor")
        floatAdapter.toJson(writer, value.scaleFactor)
        writer.name("playerIndex")
        intAdapter.toJson(writer, value.playerIndex)
        writer.name("locale")
        stringAdapter.toJson(writer, value.locale)
        writer.name("showTutorial")
        booleanAdapter.toJson(writer, value.showTutorial)
        writer.endObject()
    }
}
