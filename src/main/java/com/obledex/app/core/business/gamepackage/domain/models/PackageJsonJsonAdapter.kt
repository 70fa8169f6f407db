/*
 * Converts PackageJson to and from JSON with Moshi, passing each field to a per-type adapter built
 * once from the Moshi instance. fromJson matches keys by their position in options and rejects
 * explicit nulls. It records in a bitmask which defaulted fields were present, then calls the
 * primary constructor or a reflected defaults constructor. toJson always writes all six keys.
 */
package com.obledex.app.core.business.gamepackage.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PackageJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PackageJson>() {
  /**
   * The order matters because selectName returns an index into this list, and the when branches in
   * fromJson depend on those indices.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "version", "files",
      "screenshots", "videos", "gamebox")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "files")

  private val mapOfStringListOfStringAdapter: JsonAdapter<Map<String, List<String>>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.newParameterizedType(List::class.java, String::class.java)), emptySet(), "screenshots")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "gamebox")

  /**
   * Looked up on the first decode that omits a defaulted field, then reused so later decodes skip
   * the reflection lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PackageJson>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PackageJson").append(')')
  }

  override fun fromJson(reader: JsonReader): PackageJson {
    var id: String? = null
    var version: String? = null
    var files: List<String>? = null
    var screenshots: Map<String, List<String>>? = null
    var videos: Map<String, List<String>>? = null
    var gamebox: Boolean = false
    // A set bit marks a property left at its default value.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null throws here. An absent key instead leaves the variable null, and
        // missingProperty reports it after the loop.
        0 -> id = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("id", "id", reader)
        1 -> version = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("version", "version", reader)
        2 -> files = listOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("files", "files", reader)
        3 -> {
          screenshots = mapOfStringListOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("screenshots", "screenshots", reader)
          // Clears bit 3 (0x8), the position of the screenshots parameter, to record that it was
          // supplied.
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          videos = mapOfStringListOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("videos", "videos", reader)
          // Clears bit 4 (0x10) for videos.
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          gamebox = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("gamebox", "gamebox", reader)
          // Clears bit 5 (0x20) for gamebox.
          mask = mask and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // All defaulted properties were present, so the primary constructor can be used.
    if (mask == 0xffffffc7.toInt()) {
      return PackageJson(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader),
        files = files ?: throw Util.missingProperty("files", "files", reader),
        screenshots = screenshots as Map<String, List<String>>,
        videos = videos as Map<String, List<String>>,
        gamebox = gamebox
      )
    } else {
      val localConstructor = this.constructorRef ?:
          PackageJson::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          List::class.java, Map::class.java, Map::class.java, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // The mask and a null marker fill the trailing parameters. A bit that is still set makes
      // Kotlin use that parameter's default. For example, with only gamebox missing the mask is
      // 0xffffffe7 and gamebox becomes false.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          version ?: throw Util.missingProperty("version", "version", reader),
          files ?: throw Util.missingProperty("files", "files", reader),
          screenshots,
          videos,
          gamebox,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PackageJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in declaration order, and default values are written too rather than left
    // out.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("files")
    listOfStringAdapter.toJson(writer, value_.files)
    writer.name("screenshots")
    mapOfStringListOfStringAdapter.toJson(writer, value_.screenshots)
    writer.name("videos")
    mapOfStringListOfStringAdapter.toJson(writer, value_.videos)
    writer.name("gamebox")
    booleanAdapter.toJson(writer, value_.gamebox)
    writer.endObject()
  }
}
