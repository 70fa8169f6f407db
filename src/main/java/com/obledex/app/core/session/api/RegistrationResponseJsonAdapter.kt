/*
 * Converts RegistrationResponse to and from a JSON object with three required string fields.
 * fromJson reads keys in any order, matches each against options by index and builds the object
 * only after endObject. toJson always writes the three fields in a fixed order.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RegistrationResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RegistrationResponse>() {
  /**
   * The index order here must match the when branches in fromJson: 0 is userId, 1 nickname and 2
   * firstName.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId",
      "nickname", "firstName")

  /**
   * One String adapter serves all three fields, since each is a non-null String.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("RegistrationResponse").append(')') }

  override fun fromJson(reader: JsonReader): RegistrationResponse {
    var userId: String? = null
    var nickname: String? = null
    var firstName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails at once here instead of being treated as a missing key.
        0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
            "userId", reader)
        1 -> nickname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nickname",
            "nickname", reader)
        2 -> firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName",
            "firstName", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue must follow skipName so the reader moves past the unknown value as well, so
          // that "age": 3 is dropped whole.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the input is still null here and raises a missing-property error. If a key
    // repeats, the last value read wins.
    return RegistrationResponse(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        nickname = nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
        firstName = firstName ?: throw Util.missingProperty("firstName", "firstName", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RegistrationResponse?) {
    // A null value is rejected because this adapter has no way to write JSON null for the object.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("nickname")
    stringAdapter.toJson(writer, value_.nickname)
    writer.name("firstName")
    stringAdapter.toJson(writer, value_.firstName)
    writer.endObject()
  }
}
