/*
 * Converts RemotePackageDetail to and from JSON objects keyed by its twelve property names.
 * Sub-adapters for each property type are resolved once from the Moshi instance at construction
 * and are shared by reading and writing. Reading collects values into locals and records in a
 * bitmask which optional keys appeared. It then builds the object either through the ordinary
 * constructor or, when an optional key was missing, through a cached reflective constructor that
 * fills the gaps with defaults. Writing emits every property in a fixed order.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.obledex.app.core.business.gamepackage.GameCategory
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class RemotePackageDetailJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemotePackageDetail>() {
  /**
   * selectName returns the position of a key in this list, so this order must match the when
   * branches in fromJson; for example, packageId is 0 and gameDescriptor is 11.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("packageId", "packageVersion",
      "sizes", "updateDate", "releaseDate", "featureDate", "startDate", "endDate", "previewDate",
      "tags", "keywords", "gameDescriptor")

  /**
   * Shared by packageId and packageVersion; its result can still be null, and fromJson rejects
   * that for both.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "packageId")

  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "sizes")

  /**
   * One adapter serves all six date fields, so they all parse and write dates the same way, using
   * whatever Date adapter the Moshi instance supplies.
   */
  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "updateDate")

  private val nullableListOfGameCategoryAdapter: JsonAdapter<List<GameCategory>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GameCategory::class.java),
      emptySet(), "tags")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "keywords")

  private val nullableGameJsonAdapter: JsonAdapter<GameJson?> = moshi.adapter(GameJson::class.java,
      emptySet(), "gameDescriptor")

  @Volatile
  private var constructorRef: Constructor<RemotePackageDetail>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("RemotePackageDetail").append(')') }

  override fun fromJson(reader: JsonReader): RemotePackageDetail {
    reader.beginObject()

    var packageId: String? = null
    var packageVersion: String? = null
    var sizes: List<Int>? = null
    var updateDate: Date? = null
    var releaseDate: Date? = null
    var featureDate: Date? = null
    var startDate: Date? = null
    var endDate: Date? = null
    var previewDate: Date? = null
    var tags: List<GameCategory>? = null
    var keywords: List<String>? = null
    var gameDescriptor: GameJson? = null
    // Starts with all bits set; each optional property clears the bit at its constructor position
    // (sizes is position 2, so it clears 0x4), and bits still set mark parameters to be filled
    // with defaults.
    var mask0 = -1
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for a required string fails here at once, while an absent key fails only
        // after the object ends.
        0 -> {
          packageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageId",
              "packageId", reader)
        }
        1 -> {
          packageVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageVersion",
              "packageVersion", reader)
        }
        2 -> {
          sizes = nullableListOfIntAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null, so an explicit null counts as
          // provided.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          updateDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          releaseDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          featureDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          startDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          endDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          previewDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          tags = nullableListOfGameCategoryAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          keywords = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          gameDescriptor = nullableGameJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffff003 means bits 2 to 11, the ten optional properties, were all cleared; bits 0 and 1
    // belong to the required properties and stay set.
    if (mask0 == 0xfffff003.toInt()) {
      // All parameters with defaults are provided, evaluate the constructor directly.
      @Suppress("UNCHECKED_CAST")
      return RemotePackageDetail(
        packageId = packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
        packageVersion = packageVersion ?: throw Util.missingProperty("packageVersion",
            "packageVersion", reader),
        sizes = sizes,
        updateDate = updateDate,
        releaseDate = releaseDate,
        featureDate = featureDate,
        startDate = startDate,
        endDate = endDate,
        previewDate = previewDate,
        tags = tags,
        keywords = keywords,
        gameDescriptor = gameDescriptor
      )
    }

    // Reflectively invoke the synthetic defaults constructor.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<RemotePackageDetail> = this.constructorRef ?:
        RemotePackageDetail::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        List::class.java, Date::class.java, Date::class.java, Date::class.java, Date::class.java,
        Date::class.java, Date::class.java, List::class.java, List::class.java, GameJson::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // mask0 tells the synthetic constructor which optional parameters to replace with their
    // defaults, and the trailing null fills its marker parameter; because every default is null,
    // the result matches the direct path apart from the constructor used.
    return localConstructor.newInstance(
      packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
      packageVersion ?: throw Util.missingProperty("packageVersion", "packageVersion", reader),
      sizes,
      updateDate,
      releaseDate,
      featureDate,
      startDate,
      endDate,
      previewDate,
      tags,
      keywords,
      gameDescriptor,
      mask0,
      null
    )
  }

  /**
   * Each property is written under its name in the same order as options; whether null values
   * appear in the output depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: RemotePackageDetail?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("packageId")
    stringAdapter.toJson(writer, value_.packageId)
    writer.name("packageVersion")
    stringAdapter.toJson(writer, value_.packageVersion)
    writer.name("sizes")
    nullableListOfIntAdapter.toJson(writer, value_.sizes)
    writer.name("updateDate")
    nullableDateAdapter.toJson(writer, value_.updateDate)
    writer.name("releaseDate")
    nullableDateAdapter.toJson(writer, value_.releaseDate)
    writer.name("featureDate")
    nullableDateAdapter.toJson(writer, value_.featureDate)
    writer.name("startDate")
    nullableDateAdapter.toJson(writer, value_.startDate)
    writer.name("endDate")
    nullableDateAdapter.toJson(writer, value_.endDate)
    writer.name("previewDate")
    nullableDateAdapter.toJson(writer, value_.previewDate)
    writer.name("tags")
    nullableListOfGameCategoryAdapter.toJson(writer, value_.tags)
    writer.name("keywords")
    nullableListOfStringAdapter.toJson(writer, value_.keywords)
    writer.name("gameDescriptor")
    nullableGameJsonAdapter.toJson(writer, value_.gameDescriptor)
    writer.endObject()
  }
}
