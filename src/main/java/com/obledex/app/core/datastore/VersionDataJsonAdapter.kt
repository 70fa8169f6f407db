/*
 * Converts VersionData to and from a JSON object with integer fields version and daoVersion.
 * fromJson records in a bit mask whether daoVersion appeared. If it did, fromJson calls the normal
 * constructor. Otherwise it reflectively calls the Kotlin synthetic defaults constructor, so
 * daoVersion takes its declared default. The reflected constructor is cached in a volatile field
 * and reused on later calls.
 */
package com.obledex.app.core.datastore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** ktlint-disable */
@Suppress("DEPRECATION", "ktlint:standard:max-line-length")
internal class VersionDataJsonAdapter(moshi: Moshi) : JsonAdapter<VersionData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("version", "daoVersion")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "version")

  /**
   * Resolved lazily on first use; concurrent first calls may each look it up, but they store
   * equivalent constructors.
   */
  @Volatile
  private var constructorRef: Constructor<VersionData>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("VersionData").append(')')
  }

  override fun fromJson(reader: JsonReader): VersionData {
    var version: Int? = null
    var daoVersion: Int? = 0

    // All bits set means every defaulted parameter is still missing; clearing bit 1 (0xfffffffd)
    // marks daoVersion as supplied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                "version", reader)
        }
        1 -> {
            daoVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("daoVersion",
                "daoVersion", reader)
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
    // For example, {"version":3,"daoVersion":2} clears bit 1, so mask0 equals 0xfffffffd and this
    // direct path runs, while {"version":3} leaves mask0 at -1 and takes the reflective path.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return VersionData(
        version = version ?: throw Util.missingProperty("version", "version", reader),
        daoVersion = daoVersion!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<VersionData> = this.constructorRef ?:
          VersionData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments are version, the placeholder daoVersion, the mask that tells the constructor
      // which defaults to apply, and null in the marker slot.
      return localConstructor.newInstance(
          version ?: throw Util.missingProperty("version", "version", reader),
          daoVersion,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: VersionData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    intAdapter.toJson(writer, value_.version)
    writer.name("daoVersion")
    intAdapter.toJson(writer, value_.daoVersion)
    writer.endObject()
  }
}
