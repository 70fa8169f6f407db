/*
 * Converts ChatMessagePayload.LastRound to and from a JSON object whose only field, gamePackageId,
 * is a required non-null string; other names are skipped on read.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChatMessagePayload_LastRoundJsonAdapter(moshi: Moshi) :
    JsonAdapter<ChatMessagePayload.LastRound>() {
  private val options: JsonReader.Options = JsonReader.Options.of("gamePackageId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "gamePackageId")

  /**
   * The buffer capacity 50 is the exact length of the label.
   */
  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ChatMessagePayload.LastRound").append(')') }

  override fun fromJson(reader: JsonReader): ChatMessagePayload.LastRound {
    var gamePackageId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null fails here with unexpectedNull; an absent field fails below with
        // missingProperty.
        0 -> gamePackageId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("gamePackageId", "gamePackageId", reader)
      }
    }
    reader.endObject()
    return ChatMessagePayload.LastRound(
        gamePackageId = gamePackageId ?: throw Util.missingProperty("gamePackageId",
            "gamePackageId", reader),
    )
  }

  /**
   * Writes a single-field object; a null payload throws rather than being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ChatMessagePayload.LastRound?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gamePackageId")
    stringAdapter.toJson(writer, value_.gamePackageId)
    writer.endObject()
  }
}
