/*
 * Converts InitSettingsData to and from a JSON object with four keys: locale, useGameBackground,
 * styles and colors. fromJson gathers the values in any order and skips unknown keys. It then
 * picks a constructor call based on whether styles arrived, so the data class default applies when
 * it did not. locale and colors are required, while the other two fall back to defaults. toJson
 * always emits all four keys, defaults included, so reading an object without styles and writing
 * it back adds the default styles map.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class InitSettingsDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<InitSettingsData>() {
    /**
     * The indices 0 to 3 returned by selectName follow this key order; an unknown name yields -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("locale", "useGameBackground", "styles", "colors")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "locale")

    /**
     * The adapter is built for the primitive boolean, so an explicit JSON null for
     * useGameBackground reaches unexpectedNull below rather than being accepted.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "useGameBackground")

    /**
     * With Any as the value type, Moshi reads style values as generic JSON values: strings,
     * Booleans, Doubles for numbers, nested maps and lists.
     */
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
        moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(), "styles"
        )

    /**
     * MutableMap::class.java and Map::class.java both resolve to java.util.Map, so this requests
     * the same raw map type as styles, but with String values.
     */
    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java, String::class.java
            ), emptySet(), "colors"
        )

    override fun toString(): String = "GeneratedJsonAdapter(InitSettingsData)"

    override fun fromJson(reader: JsonReader): InitSettingsData {
        var locale: String? = null
        // The variable starts as false rather than null, so an absent key gives false and the
        // later "?: false" fallback never changes the result.
        var useGameBackground: Boolean? = false
        var styles: Map<String, Any>? = null
        var colors: Map<String, String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> locale =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale", reader)
                1 -> useGameBackground =
                    booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "useGameBackground",
                        "useGameBackground",
                        reader
                    )
                // An explicit null for styles throws here. Only a missing key leads to the
                // default.
                2 -> styles =
                    mapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "styles",
                        "styles",
                        reader
                    )
                3 -> colors =
                    mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "colors",
                        "colors",
                        reader
                    )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If styles stays null, the first constructor call leaves that argument out, so the class
        // default applies. For example, {"locale":"en","colors":{}} yields styles
        // {"fontSize":"36px"}.
        val result = when (styles == null) {
            true ->
                InitSettingsData(
                    locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
                    useGameBackground = useGameBackground ?: false,
                    colors = colors ?: throw Util.missingProperty("colors", "colors", reader)
                )

            false ->
                InitSettingsData(
                    locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
                    useGameBackground = useGameBackground ?: false,
                    styles = styles,
                    colors = colors ?: throw Util.missingProperty("colors", "colors", reader)
                )
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value_: InitSettingsData?) {
        // Null is refused here, so callers writing a possibly-null value need nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("locale")
        stringAdapter.toJson(writer, value_.locale)
        writer.name("useGameBackground")
        booleanAdapter.toJson(writer, value_.useGameBackground)
        writer.name("styles")
        mapOfStringAnyAdapter.toJson(writer, value_.styles)
        writer.name("colors")
        mapOfStringStringAdapter.toJson(writer, value_.colors)
        writer.endObject()
    }
}
