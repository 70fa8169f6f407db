/*
 * Converts MatchOfferPlayer to and from a JSON object with userId and joinDate, in the shape of a
 * Moshi generated adapter. Both fields are required: fromJson gathers them into nullable locals
 * and builds the player only at the end, while toJson writes them in a fixed order. Date
 * conversion goes to whatever Date adapter the given Moshi instance provides.
 */
package com.obledex.app.core.business.game.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class MatchOfferPlayerJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MatchOfferPlayer>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "joinDate")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  /**
   * This lookup happens at construction, so a Moshi instance with no adapter for Date fails here
   * rather than while reading.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "joinDate")

  override fun toString(): String = "GeneratedJsonAdapter(MatchOfferPlayer)"

  override fun fromJson(reader: JsonReader): MatchOfferPlayer {
    var userId: String? = null
    var joinDate: Date? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Indexes 0 and 1 follow the order in options. Unknown keys are skipped, name and value, and
      // a null for either known key throws.
      when (reader.selectName(options)) {
        0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
            "userId", reader)
        1 -> joinDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("joinDate",
            "joinDate", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key throws only here, after the whole object has been consumed.
    return MatchOfferPlayer(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        joinDate = joinDate ?: throw Util.missingProperty("joinDate", "joinDate", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: MatchOfferPlayer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("joinDate")
    dateAdapter.toJson(writer, value_.joinDate)
    writer.endObject()
  }
}
