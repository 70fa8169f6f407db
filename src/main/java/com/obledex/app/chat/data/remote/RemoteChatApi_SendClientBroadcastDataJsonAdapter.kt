/*
 * Converts a client-broadcast request between JSON and RemoteChatApi.SendClientBroadcastData, with
 * required "recipients", "type" and "payload" and an optional "context". fromJson gathers values
 * into locals as keys arrive in any order and skips unknown keys. Only after the closing brace
 * does it check that each required key was seen. toJson writes all four keys in a fixed order.
 */
package com.obledex.app.chat.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON Adapter for [RemoteChatApi.SendClientBroadcastData].
 */
public class RemoteChatApi_SendClientBroadcastDataJsonAdapter(moshi: Moshi) :
  JsonAdapter<RemoteChatApi.SendClientBroadcastData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("recipients", "type", "context",
      "payload")

  /**
   * Reads "recipients" as a JSON array of strings; an empty array is accepted.
   */
  private val collectionOfStringAdapter: JsonAdapter<Collection<String>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, String::class.java),
      emptySet(), "recipients")

  /**
   * Shared by the required "type" and "payload" fields, even though it is looked up under "type".
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "context")

  public override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.SendClientBroadcastData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteChatApi.SendClientBroadcastData {
    var recipients: Collection<String>? = null
    var type: String? = null
    var context: String? = null
    var payload: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> recipients = collectionOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("recipients", "recipients", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        // "context" may be absent or null, and both cases leave it null in the result.
        2 -> context = nullableStringAdapter.fromJson(reader)
        3 -> payload = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payload",
            "payload", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Calling skipName before skipValue drops both the unknown key and its whole value,
          // nested objects included, so parsing resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked in argument order, so when several are missing the error names
    // "recipients" first.
    return RemoteChatApi.SendClientBroadcastData(
        recipients = recipients ?: throw Util.missingProperty("recipients", "recipients", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        context = context,
        payload = payload ?: throw Util.missingProperty("payload", "payload", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.SendClientBroadcastData?):
      Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("recipients")
    collectionOfStringAdapter.toJson(writer, value_.recipients)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("context")
    nullableStringAdapter.toJson(writer, value_.context)
    writer.name("payload")
    stringAdapter.toJson(writer, value_.payload)
    writer.endObject()
  }
}
