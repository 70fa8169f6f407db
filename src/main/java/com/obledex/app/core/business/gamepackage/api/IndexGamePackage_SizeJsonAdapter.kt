/*
 * Reads and writes the JSON object for IndexGamePackage.Size, whose single key size is an Int
 * handled by the Moshi adapter for Int. No mask is tracked, so fromJson calls the constructor
 * directly.
 */
package com.obledex.app.core.business.gamepackage.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class IndexGamePackage_SizeJsonAdapter(moshi: Moshi) : JsonAdapter<IndexGamePackage.Size>() {
  private val options = JsonReader.Options.of("size")
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "size")

  /**
   * 43 is the exact length of the text built here: 21 + 21 + 1 characters.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("IndexGamePackage.Size").append(')')
      }

  override fun fromJson(reader: JsonReader): IndexGamePackage.Size {
    var size: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null throws unexpectedNull, an absent key throws missingProperty below, and
        // a repeated key keeps the last value read.
        0 -> size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
      }
    }
    reader.endObject()
    return IndexGamePackage.Size(
        size = size ?: throw Util.missingProperty("size", "size", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: IndexGamePackage.Size?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("size")
    intAdapter.toJson(writer, value_.size)
    writer.endObject()
  }
}
