/*
 * Reads and writes GameJson.Localization as a JSON object, handing each property to a shared
 * String, nullable String or nullable List<String> adapter taken from the given Moshi. fromJson
 * walks the object's keys through options and holds each value in a local. It records in mask0
 * which optional properties appeared. It then calls the plain constructor, or, when some optional
 * key was absent, a default-argument constructor found by reflection and cached in constructorRef.
 * toJson writes all nine properties in a fixed order.
 */
package com.obledex.app.core.business.gamepackage.api

import com.obledex.app.core.business.gamepackage.api.GameJson.Localization
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameJson_LocalizationJsonAdapter(
        moshi: Moshi
) : JsonAdapter<GameJson.Localization>() {
    /**
     * The key order fixes the indexes that selectName returns: language is 0 and explainVideo is
     * 8, matching the branches in fromJson. Any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("language", "name",
            "description", "teasertext", "desktop", "exceptionalWinnerSlogans", "winnerSlogans",
            "loserSlogans", "explainVideo")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "language")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "description")

    /**
     * One adapter serves all three slogan lists, each of which may be absent or a JSON null.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "exceptionalWinnerSlogans")

    @Volatile
    private var constructorRef: Constructor<Localization>? = null

    override fun toString(): String {
        // The capacity 43 is the exact result length: 21 characters of prefix, 21 for the type
        // name and 1 for the closing parenthesis.
        return buildString(43) {
            append("GeneratedJsonAdapter(").append("GameJson.Localization").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Localization {
        var language: String? = null
        var name: String? = null
        var description: String? = null
        var teasertext: String? = null
        var desktop: String? = null
        var exceptionalWinnerSlogans: List<String>? = null
        var winnerSlogans: List<String>? = null
        var loserSlogans: List<String>? = null
        var explainVideo: String? = null
        // Starts with every bit set. Bits 2 to 8 belong to description through explainVideo and
        // are cleared when that key appears, even with a JSON null, so an explicit null replaces
        // the declared default. Bits 0 and 1, for language and name, are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their whole value, so the reader
                    // lands on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null fails here at once, while an absent key fails only after the
                    // object ends, in missingProperty.
                    language = stringAdapter.fromJson(reader)
                    if (language == null) {
                        throw Util.unexpectedNull("language", "language", reader)
                    }
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    teasertext = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    desktop = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    exceptionalWinnerSlogans = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    winnerSlogans = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    loserSlogans = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    explainVideo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
            }
        }
        reader.endObject()
        // All optional properties were present, so no defaults are needed
        if (mask0 == 0xfffffe03.toInt()) {
            return Localization(
                language = language ?: throw Util.missingProperty("language", "language", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                description = description,
                teasertext = teasertext,
                desktop = desktop,
                exceptionalWinnerSlogans = exceptionalWinnerSlogans,
                winnerSlogans = winnerSlogans,
                loserSlogans = loserSlogans,
                explainVideo = explainVideo
            )
        } else {
            // The parameter types match Kotlin's synthetic default-argument constructor: the nine
            // properties, then the Int bit mask, then the marker type.
            val localConstructor: Constructor<Localization>? = this.constructorRef
                    ?: Localization::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, String::class.java, String::class.java, String::class.java,
                            List::class.java, List::class.java, List::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // Each bit still set in mask0 makes the constructor use that parameter's declared
            // default instead of the null passed here. The trailing null fills the marker slot.
            return localConstructor!!.newInstance(
                language ?: throw Util.missingProperty("language", "language", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                description,
                teasertext,
                desktop,
                exceptionalWinnerSlogans,
                winnerSlogans,
                loserSlogans,
                explainVideo,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Localization?) {
        // A null value is rejected rather than written; writing a JSON null requires the
        // nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        // A null optional value goes out as JSON null, which Moshi's writer drops along with its
        // name unless serializeNulls is on.
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("teasertext")
        nullableStringAdapter.toJson(writer, value_.teasertext)
        writer.name("desktop")
        nullableStringAdapter.toJson(writer, value_.desktop)
        writer.name("exceptionalWinnerSlogans")
        nullableListOfStringAdapter.toJson(writer, value_.exceptionalWinnerSlogans)
        writer.name("winnerSlogans")
        nullableListOfStringAdapter.toJson(writer, value_.winnerSlogans)
        writer.name("loserSlogans")
        nullableListOfStringAdapter.toJson(writer, value_.loserSlogans)
        writer.name("explainVideo")
        nullableStringAdapter.toJson(writer, value_.explainVideo)
        writer.endObject()
    }
}
