/*
 * Converts RemoteMailApi.UpdateMailAddressData to and from a JSON object with the keys "address"
 * and "marketingOptIn". Each field goes through a nullable adapter that Moshi supplies when this
 * adapter is constructed.
 */
package com.obledex.app.feature.settings.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class RemoteMailApi_UpdateMailAddressDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteMailApi.UpdateMailAddressData>() {
  /**
   * The order here sets the indices that selectName returns: "address" is 0 and "marketingOptIn"
   * is 1, matching the branches in fromJson, so reordering would swap the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("address", "marketingOptIn")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "address")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "marketingOptIn")

  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("RemoteMailApi.UpdateMailAddressData").append(')')
    }

  override fun fromJson(reader: JsonReader): RemoteMailApi.UpdateMailAddressData {
    var address: String? = null
    var marketingOptIn: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a name not in options, so extra keys from the server are skipped
      // rather than failing the parse.
      when (reader.selectName(options)) {
        0 -> address = nullableStringAdapter.fromJson(reader)
        1 -> marketingOptIn = nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys missing from the input leave their fields null, so {"address":"x"} yields
    // marketingOptIn = null.
    return RemoteMailApi.UpdateMailAddressData(
        address = address,
        marketingOptIn = marketingOptIn
    )
  }

  override fun toJson(writer: JsonWriter, `value_`: RemoteMailApi.UpdateMailAddressData?) {
    if (`value_` == null) {
      // A null top-level value is rejected here, although the individual fields may be null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("address")
    nullableStringAdapter.toJson(writer, `value_`.address)
    writer.name("marketingOptIn")
    nullableBooleanAdapter.toJson(writer, `value_`.marketingOptIn)
    writer.endObject()
  }
}
