/*
 * Converts GamePackageFiles to and from a JSON object with the keys dir, size and language,
 * passing each value to the adapter Moshi supplies for its type. fromJson collects the fields in
 * any order into nullable locals and builds the object only after the whole JSON object is read,
 * while toJson writes the three keys in a fixed order. Derived properties such as gameUrl are
 * neither read nor written.
 */
package com.obledex.app.core.business.gamepackage.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.File

/**
 * Moshi adapter for [GamePackageFiles].
 */
public class GamePackageFilesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GamePackageFiles>() {
  /**
   * This order sets the indexes that selectName returns: 0 for dir, 1 for size and 2 for language.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("dir", "size",
      "language")

  private val fileAdapter: JsonAdapter<File> = moshi.adapter(File::class.java,
      emptySet(), "dir")

  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "size")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "language")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("GamePackageFiles").append(')') }

  override fun fromJson(reader: JsonReader): GamePackageFiles {
    var dir: File? = null
    var size: Int? = null
    var language: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value. An explicit JSON null throws unexpectedNull
      // at once, but an absent key is caught only after endObject.
      when (reader.selectName(options)) {
        0 -> {
            // DIR
            dir = fileAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("dir", "dir", reader)
        }
        1 -> {
            // SIZE
            size = intAdapter.fromJson(reader) ?:
               throw Util.unexpectedNull("size", "size", reader) }
        2 -> {
            // LANGUAGE
            language = stringAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("language", "language", reader)
        }
        -1 -> {
            // Unknown name, skip.
            reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GamePackageFiles(
        dir = dir ?: throw Util.missingProperty("dir", "dir", reader),
        size = size ?: throw Util.missingProperty("size", "size", reader),
        language = language ?: throw Util.missingProperty("language", "language", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: GamePackageFiles?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dir")
    fileAdapter.toJson(writer, value.dir)
    writer.name("size")
    intAdapter.toJson(writer, value.size)
    writer.name("language")
    stringAdapter.toJson(writer, value.language)
    writer.endObject()
  }
}
