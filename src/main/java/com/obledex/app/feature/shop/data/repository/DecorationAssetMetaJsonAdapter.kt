/*
 * Converts DecorationAssetMeta to and from a JSON object with identifier and unlockDate fields.
 * Each value goes to a String or ZonedDateTime adapter looked up from the Moshi instance at
 * construction. Parsing accepts the fields in any order and skips unknown names. It throws if
 * either field is null or absent. Serialization writes identifier before unlockDate and rejects a
 * null object.
 */
package com.obledex.app.feature.shop.data.repository

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime

class DecorationAssetMetaJsonAdapter(moshi: Moshi) : JsonAdapter<DecorationAssetMeta>() {
  private val options: JsonReader.Options = JsonReader.Options.of("identifier", "unlockDate")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "identifier")

  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "unlockDate")

  override fun toString(): String = "GeneratedJsonAdapter(DecorationAssetMeta)"

  override fun fromJson(reader: JsonReader): DecorationAssetMeta {
    var identifier: String? = null
    var unlockDate: ZonedDateTime? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is identifier and 1 is unlockDate, following the order passed to Options.of. A
      // repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> identifier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identifier",
            "identifier", reader)
        1 -> unlockDate = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "unlockDate", "unlockDate", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing-property checks run only after the whole object is consumed. For {"identifier":"a"},
    // endObject succeeds and then the unlockDate check throws.
    return DecorationAssetMeta(
        identifier = identifier ?: throw Util.missingProperty("identifier", "identifier",
            reader),
        unlockDate = unlockDate ?: throw Util.missingProperty("unlockDate", "unlockDate",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DecorationAssetMeta?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("identifier")
    stringAdapter.toJson(writer, value_.identifier)
    writer.name("unlockDate")
    zonedDateTimeAdapter.toJson(writer, value_.unlockDate)
    writer.endObject()
  }
}
