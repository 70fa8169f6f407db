/*
 * Reads and writes the JSON object for IndexGamePackage.Latest, passing each of its seven keys to
 * an adapter from the Moshi instance. fromJson collects the values in locals and clears one bit of
 * mask0 for each of sizes, screenshots, videos and isGamebox that it reads. The mask then decides
 * between the plain constructor and the cached reflective defaults constructor. version,
 * releaseDate and description must be present, and an explicit null for any key throws. toJson
 * writes every key in the same order as options.
 */
package com.obledex.app.core.business.gamepackage.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

internal class IndexGamePackage_LatestJsonAdapter(moshi: Moshi) :
    JsonAdapter<IndexGamePackage.Latest>() {
  /**
   * Indexes 0 to 6 in this list are the cases in fromJson, so adding or moving a key means
   * changing both.
   */
  private val options = JsonReader.Options.of(
      "version",
      "sizes",
      "screenshots",
      "videos",
      "releaseDate",
      "isGamebox",
      "description")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")
  private val listOfSizeAdapter: JsonAdapter<List<IndexGamePackage.Size>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      IndexGamePackage.Size::class.java), emptySet(), "sizes")
  /**
   * Built once and used for both screenshots and videos, since both have the type Map<String,
   * List<String>>.
   */
  private val mapOfStringListOfStringAdapter: JsonAdapter<Map<String, List<String>>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.newParameterizedType(List::class.java, String::class.java)), emptySet(),
      "screenshots")
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "releaseDate")
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isGamebox")
  private val gameJsonAdapter: JsonAdapter<GameJson> = moshi.adapter(GameJson::class.java,
      emptySet(), "description")

  @Volatile
  private var constructorRef: Constructor<IndexGamePackage.Latest>? = null

  /**
   * 45 is the exact length of the text built here: 21 + 23 + 1 characters.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("IndexGamePackage.Latest").append(')')
      }

  override fun fromJson(reader: JsonReader): IndexGamePackage.Latest {
    var version: String? = null
    var sizes: List<IndexGamePackage.Size>? = null
    var screenshots: Map<String, List<String>>? = null
    var videos: Map<String, List<String>>? = null
    var releaseDate: Date? = null
    // Starts as false, not null, because the reflective constructor below takes a primitive
    // boolean here and cannot receive null; when the key is absent, bit 5 stays set and the
    // constructor uses the class's own default.
    var isGamebox: Boolean? = false
    var description: GameJson? = null
    // Bits 1, 2, 3 and 5 match the parameter positions of sizes, screenshots, videos and
    // isGamebox, counted from 0; each starts set and is cleared when that key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        1 -> {
          sizes = listOfSizeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sizes", "sizes",
              reader)
          // 0xfffffffd clears bit 1, the position of sizes among the constructor parameters.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          screenshots = mapOfStringListOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("screenshots", "screenshots", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          videos = mapOfStringListOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "videos", "videos", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> releaseDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("releaseDate",
            "releaseDate", reader)
        5 -> {
          isGamebox = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isGamebox",
              "isGamebox", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> description = gameJsonAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "description", "description", reader)
      }
    }
    reader.endObject()
    // 0xffffffd1 is -1 with bits 1, 2, 3 and 5 cleared, so it matches only when all four keys were
    // read, which makes the casts below operate on non-null values. For example, with only videos
    // missing, mask0 is 0xffffffd9, bit 3 is still set, and the else branch runs.
    if (mask0 == 0xffffffd1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return IndexGamePackage.Latest(
          version = version ?: throw Util.missingProperty("version", "version", reader),
          sizes = sizes as List<IndexGamePackage.Size>,
          screenshots = screenshots as Map<String, List<String>>,
          videos = videos as Map<String, List<String>>,
          releaseDate = releaseDate ?: throw Util.missingProperty("releaseDate", "releaseDate",
              reader),
          isGamebox = isGamebox as Boolean,
          description = description ?: throw Util.missingProperty("description", "description",
              reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<IndexGamePackage.Latest> = this.constructorRef ?:
          IndexGamePackage.Latest::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Map::class.java, Map::class.java, Date::class.java,
          Boolean::class.javaPrimitiveType, GameJson::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the parameter order, then mask0 and a null for the
      // DefaultConstructorMarker; for each set bit the constructor ignores the value passed, null
      // or false, and uses that parameter's default.
      return localConstructor.newInstance(
          version ?: throw Util.missingProperty("version", "version", reader),
          sizes,
          screenshots,
          videos,
          releaseDate ?: throw Util.missingProperty("releaseDate", "releaseDate", reader),
          isGamebox,
          description ?: throw Util.missingProperty("description", "description", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: IndexGamePackage.Latest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, including the four that fromJson may fill from defaults, so output
    // from this method takes the direct-constructor path when read back.
    writer.beginObject()
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("sizes")
    listOfSizeAdapter.toJson(writer, value_.sizes)
    writer.name("screenshots")
    mapOfStringListOfStringAdapter.toJson(writer, value_.screenshots)
    writer.name("videos")
    mapOfStringListOfStringAdapter.toJson(writer, value_.videos)
    writer.name("releaseDate")
    dateAdapter.toJson(writer, value_.releaseDate)
    writer.name("isGamebox")
    booleanAdapter.toJson(writer, value_.isGamebox)
    writer.name("description")
    gameJsonAdapter.toJson(writer, value_.description)
    writer.endObject()
  }
}
