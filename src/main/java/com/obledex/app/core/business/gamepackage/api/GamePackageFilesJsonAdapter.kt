/*
 * Converts GamePackageFiles to and from a JSON object with the keys dir, size and language,
 * reading each through an adapter taken from the given Moshi. All three keys are required, so
 * fromJson needs no presence mask and no reflective constructor. A JSON null fails at its key, and
 * an absent key fails after the object ends. Derived properties such as gameUrl are neither read
 * nor written.
 */
package com.obledex.app.core.business.gamepackage.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.File

class GamePackageFilesJsonAdapter(
        moshi: Moshi
) : JsonAdapter<GamePackageFiles>() {
    private val options: JsonReader.Options = JsonReader.Options.of("dir", "size", "language")

    /**
     * The JSON form of dir depends entirely on the File adapter that the supplied Moshi provides.
     */
    private val fileAdapter: JsonAdapter<File> = moshi.adapter(File::class.java, emptySet(), "dir")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "size")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "language")

    override fun toString(): String {
        // The capacity 38 is 21 characters of prefix, 16 for the type name and 1 for the
        // parenthesis.
        return buildString(38) {
            append("GeneratedJsonAdapter(").append("GamePackageFiles").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): GamePackageFiles {
        // Each local stays null until its key is read, which lets the final step tell absent keys
        // apart.
        var dir: File? = null
        var size: Int? = null
        var language: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their value, so extra fields in the
                    // JSON are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    dir = fileAdapter.fromJson(reader)
                    if (dir == null) {
                        throw Util.unexpectedNull("dir", "dir", reader)
                    }
                }
                1 -> {
                    size = intAdapter.fromJson(reader)
                    if (size == null) {
                        throw Util.unexpectedNull("size", "size", reader)
                    }
                }
                2 -> {
                    language = stringAdapter.fromJson(reader)
                    if (language == null) {
                        throw Util.unexpectedNull("language", "language", reader)
                    }
                }
            }
        }
        reader.endObject()
        // If several keys are absent, missingProperty reports the first of them in the order dir,
        // size, language.
        return GamePackageFiles(
            dir = dir ?: throw Util.missingProperty("dir", "dir", reader),
            size = size ?: throw Util.missingProperty("size", "size", reader),
            language = language ?: throw Util.missingProperty("language", "language", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GamePackageFiles?) {
        // A null value is rejected; writing a JSON null requires the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in the order dir, size, language, whatever order they had when
        // read.
        writer.beginObject()
        writer.name("dir")
        fileAdapter.toJson(writer, value_.dir)
        writer.name("size")
        intAdapter.toJson(writer, value_.size)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.endObject()
    }
}
