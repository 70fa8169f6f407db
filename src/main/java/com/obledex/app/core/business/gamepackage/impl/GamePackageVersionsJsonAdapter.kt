/*
 * Converts GamePackageVersions to and from a JSON object with the fields gameId, versions and
 * latest, using three Moshi sub-adapters resolved once in the constructor. Reading collects each
 * field into a nullable local, skips unknown keys, and builds the object only after the closing
 * brace, so all three fields must appear with non-null values. Writing emits the fields in that
 * same fixed order.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.business.gamepackage.api.IndexGamePackage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class GamePackageVersionsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GamePackageVersions>() {
    /**
     * Option positions 0, 1 and 2 drive the when branches in fromJson; reordering these names
     * changes which field each branch fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gameId", "versions", "latest")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet<Annotation>(), "gameId")

    private val listOfVersionAdapter: JsonAdapter<List<IndexGamePackage.Version>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            IndexGamePackage.Version::class.java), emptySet<Annotation>(), "versions")

    private val versionAdapter: JsonAdapter<IndexGamePackage.Version> =
            moshi.adapter(IndexGamePackage.Version::class.java, emptySet<Annotation>(), "latest")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("GamePackageVersions").append(')')
    }

    /**
     * Key order in the input is free, and an empty versions array is accepted.
     */
    override fun fromJson(reader: JsonReader): GamePackageVersions {
        var gameId: String? = null
        var versions: List<IndexGamePackage.Version>? = null
        var latest: IndexGamePackage.Version? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            // A repeated key keeps its last value; an explicit null raises JsonDataException
            // naming the field.
            0 -> gameId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameId",
                    "gameId", reader)
            1 -> versions = listOfVersionAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("versions", "versions", reader)
            2 -> latest = versionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latest",
                    "latest", reader)
            -1 -> {
              // Unrecognised keys are skipped together with their whole value, nested or not.
              reader.skipName()
              reader.skipValue()
            }
            }
        }
        reader.endObject()
        // Missing fields are checked in declaration order, so the error names gameId first when
        // several are absent.
        return GamePackageVersions(
            gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
            versions = versions ?: throw Util.missingProperty("versions", "versions", reader),
            latest = latest ?: throw Util.missingProperty("latest", "latest", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GamePackageVersions?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every write outputs all three fields, since none of them can be null.
        writer.beginObject()
        writer.name("gameId")
        stringAdapter.toJson(writer, value_.gameId)
        writer.name("versions")
        listOfVersionAdapter.toJson(writer, value_.versions)
        writer.name("latest")
        versionAdapter.toJson(writer, value_.latest)
        writer.endObject()
    }
}
