/*
 * Converts GamePackageVersionsIndex to and from a JSON object with a single "index" field, handing
 * the map's contents to a Moshi adapter resolved once at construction. Reading skips unknown keys
 * but requires "index" to be present and non-null; writing rejects a null value.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class GamePackageVersionsIndexJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GamePackageVersionsIndex>() {
    /**
     * selectName returns 0 for "index" and -1 for any other key, which selects the branch in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("index")

    /**
     * Map values are decoded and encoded by whatever adapter Moshi resolves for
     * GamePackageVersions.
     */
    private val mapOfStringGamePackageVersionsAdapter:
            JsonAdapter<Map<String, GamePackageVersions>> =
                moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
                GamePackageVersions::class.java), emptySet<Annotation>(), "index")

    /**
     * Capacity 46 is the exact length of the resulting string.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("GamePackageVersionsIndex").append(')')
    }

    override fun fromJson(reader: JsonReader): GamePackageVersionsIndex {
        var index0: Map<String, GamePackageVersions>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            // A repeated "index" key overwrites the earlier value; an explicit JSON null throws
            // JsonDataException.
            0 -> index0 = mapOfStringGamePackageVersionsAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("index", "index", reader)
            -1 -> {
              // Unknown keys are consumed along with their values so the loop stays aligned on the
              // next name.
              reader.skipName()
              reader.skipValue()
            }
            }
        }
        reader.endObject()
        // An object without "index", including {}, fails here rather than yielding an empty map.
        return GamePackageVersionsIndex(
            index = index0 ?: throw Util.missingProperty("index", "index", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GamePackageVersionsIndex?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("index")
        mapOfStringGamePackageVersionsAdapter.toJson(writer, value_.index)
        writer.endObject()
    }
}
