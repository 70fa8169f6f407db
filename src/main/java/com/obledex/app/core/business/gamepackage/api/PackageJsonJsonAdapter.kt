/*
 * Converts PackageJson to and from a JSON object through Moshi, sharing one string adapter for id
 * and version and one map adapter for screenshots and videos. fromJson requires id, version and
 * files, and records in a bit mask which of the defaulted fields arrived. It then builds the
 * object directly when all of them arrived, or through a cached reflective constructor that fills
 * the rest from their defaults. toJson writes all six keys, defaults included.
 */
package com.obledex.app.core.business.gamepackage.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PackageJsonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PackageJson>() {
  /**
   * selectName answers with the position in this list, which must match the when branches 0 to 5.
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

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "gamebox")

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
    // Starts at false, like the class default. When gamebox is absent this value is still passed,
    // but its set mask bit makes the constructor use the default.
    var gamebox: Boolean = false
    // Bits 3, 4 and 5 match the constructor positions of screenshots, videos and gamebox; each bit
    // stays set while its field is missing.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A key seen twice is read twice and the later value wins, while unknown keys are skipped so
      // extra fields are tolerated.
      when (reader.selectName(options)) {
        0 -> {
            id = stringAdapter.fromJson(reader)
            if (id == null) {
                throw Util.unexpectedNull("id", "id", reader)
            }
        }
        1 -> {
            version = stringAdapter.fromJson(reader)
            if (version == null) {
                throw Util.unexpectedNull("version", "version", reader)
            }
        }
        2 -> {
            files = listOfStringAdapter.fromJson(reader)
            if (files == null) {
                throw Util.unexpectedNull("files", "files", reader)
            }
        }
        3 -> {
            screenshots = mapOfStringListOfStringAdapter.fromJson(reader)
            if (screenshots == null) {
                throw Util.unexpectedNull("screenshots", "screenshots", reader)
            }
            // 0xfffffff7 clears bit 3 (value 8); the videos and gamebox branches clear 16 and 32
            // in the same way.
            mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
            videos = mapOfStringListOfStringAdapter.fromJson(reader)
            if (videos == null) {
                throw Util.unexpectedNull("videos", "videos", reader)
            }
            mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
            // A JSON null here throws rather than falling back to false.
            gamebox = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gamebox",
                "gamebox", reader)
            mask0 = mask0 and 0xffffffdf.toInt()
                }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc7 is -1 minus 8, 16 and 32, which is -57, meaning all three defaulted fields were
    // present. With only screenshots present the mask is -9, so the reflective branch runs and
    // videos and gamebox get their defaults, an empty map and false.
    if (mask0 == 0xffffffc7.toInt()) {
      // The mask check proves screenshots and videos were read as non-null, so the !! assertions
      // below cannot fail.
      return PackageJson(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          version = version ?: throw Util.missingProperty("version", "version", reader),
          files = files ?: throw Util.missingProperty("files", "files", reader),
          screenshots = screenshots!!,
          videos = videos!!,
          gamebox = gamebox
      )
    } else {
          val localConstructor: Constructor<PackageJson> =
              this.constructorRef ?:
              PackageJson::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                      List::class.java, Map::class.java, Map::class.java, Boolean::class.javaPrimitiveType,
                      Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                      this.constructorRef = it
                  }
          // The trailing null fills the marker parameter. id, version and files are still checked,
          // so a missing required field throws missingProperty on this path too.
          return localConstructor.newInstance(
              id ?: throw Util.missingProperty("id", "id", reader),
              version ?: throw Util.missingProperty("version", "version", reader),
              files ?: throw Util.missingProperty("files", "files", reader),
              screenshots,
              videos,
              gamebox,
              mask0,
              null
          )
      }
  }

  override fun toJson(writer: JsonWriter, value: PackageJson?) {
    if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.name("files")
    listOfStringAdapter.toJson(writer, value.files)
    writer.name("screenshots")
    mapOfStringListOfStringAdapter.toJson(writer, value.screenshots)
    writer.name("videos")
    mapOfStringListOfStringAdapter.toJson(writer, value.videos)
    writer.name("gamebox")
    booleanAdapter.toJson(writer, value.gamebox)
    writer.endObject()
  }
}
