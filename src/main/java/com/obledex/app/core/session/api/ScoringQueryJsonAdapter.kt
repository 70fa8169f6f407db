/*
 * Converts a ScoringQuery to and from a JSON object with two required string members, context and
 * userId, using one shared Moshi string adapter for both. Reading matches member names against a
 * prebuilt option table, skips unknown members and builds the object only after the closing brace.
 * Writing emits both members in a fixed order.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ScoringQueryJsonAdapter(moshi: Moshi) : JsonAdapter<ScoringQuery>() {
  /**
   * Indexes here must match the when branches in fromJson, where 0 is context and 1 is userId, so
   * reordering these names breaks the mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("context", "userId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "context")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ScoringQuery").append(')') }

  public override fun fromJson(reader: JsonReader): ScoringQuery {
    var context: String? = null
    var userId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here, while a member that is absent altogether is
        // caught later by missingProperty.
        0 -> context = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("context",
            "context", reader)
        1 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ScoringQuery(
        context = context ?: throw Util.missingProperty("context", "context", reader),
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ScoringQuery?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("context")
    stringAdapter.toJson(writer, value_.context)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.endObject()
  }
}
