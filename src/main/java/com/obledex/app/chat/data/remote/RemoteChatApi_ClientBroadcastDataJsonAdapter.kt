/*
 * Reads and writes RemoteChatApi.ClientBroadcastData, a JSON object with the string keys "sender",
 * "type", "context" and "payload". Moshi's String adapter handles all four values. "context" is
 * the only optional key: a null or absent value leaves it null, while the other three must be
 * present and non-null. Reading collects values into locals in any key order and builds the object
 * only after the closing brace. Writing emits the keys in a fixed order.
 */
package com.obledex.app.chat.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteChatApi_ClientBroadcastDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteChatApi.ClientBroadcastData>() {
  /**
   * The when branches in fromJson rely on these positions: 0 is sender, 1 is type, 2 is context
   * and 3 is payload. Reordering this list needs matching changes in those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sender", "type", "context",
      "payload")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "sender")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "context")

  /**
   * Capacity 55 is 21 characters for "GeneratedJsonAdapter(", 33 for the type name and 1 for ")".
   */
  public override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.ClientBroadcastData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteChatApi.ClientBroadcastData {
    var sender: String? = null
    var type: String? = null
    var context: String? = null
    var payload: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          sender = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sender", "sender",
              reader)
        }
        1 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        2 -> {
          // There is no null check here. An explicit JSON null for "context" is stored as null,
          // exactly as if the key were left out.
          context = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          payload = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payload",
              "payload", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteChatApi.ClientBroadcastData(
        sender = sender ?: throw Util.missingProperty("sender", "sender", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        context = context,
        payload = payload ?: throw Util.missingProperty("payload", "payload", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.ClientBroadcastData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sender")
    stringAdapter.toJson(writer, value_.sender)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("context")
    // When context is null, the writer's serializeNulls setting decides whether "context": null
    // appears in the output.
    nullableStringAdapter.toJson(writer, value_.context)
    writer.name("payload")
    stringAdapter.toJson(writer, value_.payload)
    writer.endObject()
  }
}
