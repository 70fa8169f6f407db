/*
 * Converts PatchNotes to and from JSON with Moshi, handing each field to a child adapter built
 * once in the constructor. Reading walks the object's names and matches them against a fixed
 * option list, skipping unknown ones, then builds PatchNotes. Writing emits all three names in a
 * fixed order.
 */
package com.obledex.app.customcard.ui.patchnotes.viewmodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class PatchNotesJsonAdapter(moshi: Moshi) : JsonAdapter<PatchNotes>() {
  /**
   * Option indices 0, 1 and 2 map to the branches in fromJson, so reordering these names changes
   * which field each value lands in.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("versionCode",
      "versionName", "localizations")

  /**
   * The boxed Integer type is requested so the field can hold null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "versionCode")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "versionName")

  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "localizations")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("PatchNotes").append(')')
    }

  override fun fromJson(reader: JsonReader): PatchNotes {
    var versionCode: Int? = null
    var versionName: String? = null
    var localizations: Map<String, String>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> versionCode = nullableIntAdapter.fromJson(reader)
        1 -> versionName = nullableStringAdapter.fromJson(reader)
        // A JSON null for localizations is rejected at once, since the property is non-null.
        2 -> localizations = mapOfStringStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("localizations", "localizations", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // localizations is the only required field: if its name never appeared, missingProperty
    // reports it, while absent version fields stay null.
    return PatchNotes(
        versionCode = versionCode,
        versionName = versionName,
        localizations = localizations ?: throw Util.missingProperty("localizations",
            "localizations", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PatchNotes?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("versionCode")
    nullableIntAdapter.toJson(writer, value_.versionCode)
    writer.name("versionName")
    nullableStringAdapter.toJson(writer, value_.versionName)
    writer.name("localizations")
    mapOfStringStringAdapter.toJson(writer, value_.localizations)
    writer.endObject()
  }
}
