/*
 * Reads and writes ShopProductIdentifier as a JSON object with keys id and type, using a String
 * adapter and an enum adapter obtained from Moshi. Both fields are required. fromJson throws if
 * either one is null or absent. It skips unknown keys, and a repeated key keeps its last value.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShopProductIdentifierJsonAdapter(moshi: Moshi) :
    JsonAdapter<ShopProductIdentifier>() {
  /**
   * selectName returns 0 for id, 1 for type and -1 for anything else.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val typeAdapter: JsonAdapter<ShopProductIdentifier.Type> =
      moshi.adapter(ShopProductIdentifier.Type::class.java, emptySet(), "type")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ShopProductIdentifier").append(')')
      }

  override fun fromJson(reader: JsonReader): ShopProductIdentifier {
    var id: String? = null
    var type: ShopProductIdentifier.Type? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
          0 -> id =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          1 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
      }
    }
    reader.endObject()
    // The missing-field checks run only after endObject. An object that lacks id therefore fails
    // with missingProperty even when type was read.
    return ShopProductIdentifier(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ShopProductIdentifier?) {
    // Writing null throws. A caller that needs null output wraps this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
