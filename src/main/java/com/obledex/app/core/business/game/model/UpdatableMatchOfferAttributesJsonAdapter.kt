/*
 * Converts UpdatableMatchOfferAttributes to and from a JSON object whose only known key is
 * maxRounds, using a nullable Int adapter fetched once from the Moshi instance.
 */
package com.obledex.app.core.business.game.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UpdatableMatchOfferAttributesJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdatableMatchOfferAttributes>() {
  private val options: JsonReader.Options = JsonReader.Options.of("maxRounds")

  private val nullableIntAdapter: JsonAdapter<Int?>  = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "maxRounds")

  override fun toString(): String = "GeneratedJsonAdapter(UpdatableMatchOfferAttributes)"

  override fun fromJson(reader: JsonReader): UpdatableMatchOfferAttributes {
    var maxRounds: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A missing key and an explicit null both leave maxRounds null, and a repeated key keeps
        // the last value read.
        0 -> maxRounds = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UpdatableMatchOfferAttributes(
        maxRounds = maxRounds,
    )
  }

  override fun toJson(writer: JsonWriter, value_: UpdatableMatchOfferAttributes?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The key is always written, and whether a null value appears in the output depends on the
    // writer's serializeNulls setting.
    writer.name("maxRounds")
    nullableIntAdapter.toJson(writer, value_.maxRounds)
    writer.endObject()
  }
}
