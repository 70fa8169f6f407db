/*
 * Reads and writes the JSON object with keys "version" and "sizes" for IndexGamePackage.Version
 * through Moshi. fromJson gathers both fields and records in a bit mask whether sizes arrived. It
 * then calls either the plain constructor or a cached reflective constructor that lets Version
 * fill sizes itself. toJson always writes both keys.
 */
package com.obledex.app.core.business.gamepackage.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IndexGamePackage_VersionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<IndexGamePackage.Version>() {
  /**
   * selectName answers with the position in this list, so 0 is version, 1 is sizes and any other
   * key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("version", "sizes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  private val listOfSizeAdapter: JsonAdapter<List<IndexGamePackage.Size>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, IndexGamePackage.Size::class.java), emptySet(),
      "sizes")

  /**
   * Looked up on first need and reused; if two threads race, each does the same lookup and either
   * result works.
   */
  @Volatile
  private var constructorRef: Constructor<IndexGamePackage.Version>? = null

  /**
   * 46 is the exact length of "GeneratedJsonAdapter(IndexGamePackage.Version)", used as the
   * builder's capacity.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("IndexGamePackage.Version").append(')')
  }

  override fun fromJson(reader: JsonReader): IndexGamePackage.Version {
    var version: String? = null
    var sizes: List<IndexGamePackage.Size>? = null
    // A set bit marks a constructor parameter left to its default, and bit 1 stands for sizes.
    // Version gets no bit because a missing version throws instead.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            version = stringAdapter.fromJson(reader)
            if (version == null) {
                throw Util.unexpectedNull("version", "version", reader)
            }
        }
        1 -> {
            sizes = listOfSizeAdapter.fromJson(reader)
            if (sizes == null) {
                throw Util.unexpectedNull("sizes", "sizes", reader)
            }
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -3 is -1 with bit 1 cleared, meaning sizes was read. For {"version":"1"} the mask stays -1,
    // so the reflective branch runs with sizes null and the still-set bit has Version supply its
    // default.
    if (mask0 == -3) {
      return IndexGamePackage.Version(version ?: throw Util.missingProperty("version", "version",
          reader), sizes!!)
    } else {
          val localConstructor: Constructor<IndexGamePackage.Version> =
              this.constructorRef ?:
              IndexGamePackage.Version::class.java.getDeclaredConstructor(String::class.java,
                      List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                      this.constructorRef = it
                  }
          return localConstructor.newInstance(version ?: throw Util.missingProperty("version",
              "version", reader), sizes, mask0, null)
      }
  }

  override fun toJson(writer: JsonWriter, value: IndexGamePackage.Version?) {
    if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.name("sizes")
    listOfSizeAdapter.toJson(writer, value.sizes)
    writer.endObject()
  }
}
