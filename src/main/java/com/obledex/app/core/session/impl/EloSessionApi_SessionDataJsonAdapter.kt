/*
 * Converts session data between JSON and EloSessionApi.SessionData. fromJson requires all four
 * keys, userId, sessionId, ttl and creationDate, each non-null, and toJson writes them back in the
 * same order. Values are read into nullable locals in any key order and unknown keys are skipped.
 * The object is built after endObject, so a missing key throws only once the whole object has been
 * read.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

internal class EloSessionApi_SessionDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<EloSessionApi.SessionData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "sessionId", "ttl",
      "creationDate")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "userId")

  /**
   * Long::class.java is the primitive long class in Kotlin, so Moshi's built-in long adapter is
   * used.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
      emptySet(), "ttl")

  /**
   * Date is a platform type with no built-in Moshi adapter, so the Moshi passed in must have one
   * registered or this lookup throws.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
      "creationDate")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("EloSessionApi.SessionData").append(')') }

  override fun fromJson(reader: JsonReader): EloSessionApi.SessionData {
    var userId: String? = null
    var sessionId: String? = null
    var ttl: Long? = null
    var creationDate: Date? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
        }
        1 -> {
            sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
        }
        2 -> {
            ttl = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttl", "ttl", reader)
        }
        3 -> {
            creationDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("creationDate", "creationDate", reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Properties are checked in parameter order, so when several are missing the error names
    // userId first, then sessionId, ttl and creationDate.
    return EloSessionApi.SessionData(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
        ttl = ttl ?: throw Util.missingProperty("ttl", "ttl", reader),
        creationDate = creationDate ?: throw Util.missingProperty("creationDate", "creationDate",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: EloSessionApi.SessionData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("sessionId")
    stringAdapter.toJson(writer, value_.sessionId)
    writer.name("ttl")
    // ttl is written as a plain JSON number by the long adapter.
    longAdapter.toJson(writer, value_.ttl)
    writer.name("creationDate")
    dateAdapter.toJson(writer, value_.creationDate)
    writer.endObject()
  }
}
