/*
 * Reads and writes the JSON object for IndexGamePackage, with the keys id, versions and latest.
 * Each value is handed to an adapter taken from the Moshi instance for its type. fromJson records
 * in mask0 whether versions was read. It then builds the object either with the plain constructor
 * or with the Kotlin defaults constructor, which it finds by reflection and caches in
 * constructorRef. toJson writes all three keys in a fixed order.
 */
package com.obledex.app.core.business.gamepackage.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class IndexGamePackageJsonAdapter(moshi: Moshi) : JsonAdapter<IndexGamePackage>() {
  /**
   * selectName returns a key's index in this list, 0 for id through 2 for latest, or -1 for any
   * other key, and the when branches in fromJson depend on this order.
   */
  private val options = JsonReader.Options.of(
      "id",
      "versions",
      "latest")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")
  private val listOfVersionAdapter: JsonAdapter<List<IndexGamePackage.Version>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      IndexGamePackage.Version::class.java), emptySet(), "versions")
  private val latestAdapter: JsonAdapter<IndexGamePackage.Latest> =
      moshi.adapter(IndexGamePackage.Latest::class.java, emptySet(), "latest")

  @Volatile
  private var constructorRef: Constructor<IndexGamePackage>? = null

  /**
   * 38 is the exact length of the text built here: 21 + 16 + 1 characters.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("IndexGamePackage").append(')')
      }

  override fun fromJson(reader: JsonReader): IndexGamePackage {
    var id: String? = null
    var versions: List<IndexGamePackage.Version>? = null
    var latest: IndexGamePackage.Latest? = null
    // All bits start set; bit 1 stands for versions, the parameter at position 1, and is cleared
    // only once versions has been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for any key throws unexpectedNull, and a repeated key overwrites
        // the earlier value.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          versions = listOfVersionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versions",
              "versions", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> latest = latestAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latest", "latest",
            reader)
      }
    }
    reader.endObject()
    // 0xfffffffd is -1 with bit 1 cleared, so equality means versions was read and is non-null,
    // which makes the cast below hold; if versions was absent, mask0 stays -1 and the else branch
    // runs.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return IndexGamePackage(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          versions = versions as List<IndexGamePackage.Version>,
          latest = latest ?: throw Util.missingProperty("latest", "latest", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<IndexGamePackage> = this.constructorRef ?:
          IndexGamePackage::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, IndexGamePackage.Latest::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments are followed by mask0 and a null for the DefaultConstructorMarker slot; with bit
      // 1 set the constructor uses versions' default instead of the null passed, while id and
      // latest still throw missingProperty when absent.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          versions,
          latest ?: throw Util.missingProperty("latest", "latest", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: IndexGamePackage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("versions")
    listOfVersionAdapter.toJson(writer, value_.versions)
    writer.name("latest")
    latestAdapter.toJson(writer, value_.latest)
    writer.endObject()
  }
}
