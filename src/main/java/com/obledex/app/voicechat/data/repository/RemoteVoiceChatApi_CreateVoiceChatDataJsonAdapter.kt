/*
 * Reads and writes CreateVoiceChatData as a JSON object with the required keys "voiceChatId" and
 * "context", passing each value to Moshi's String or VoiceChat.Context adapter. Values are
 * gathered into locals during the key loop, and the object is built only after the closing brace,
 * when a missing key can be detected.
 */
package com.obledex.app.voicechat.data.repository

import com.obledex.app.voicechat.domain.model.VoiceChat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteVoiceChatApi_CreateVoiceChatDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteVoiceChatApi.CreateVoiceChatData>() {
  /**
   * selectName returns 0 for "voiceChatId", 1 for "context" and -1 for any other key, matching the
   * when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("voiceChatId", "context")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "voiceChatId")

  private val contextAdapter: JsonAdapter<VoiceChat.Context> =
      moshi.adapter(VoiceChat.Context::class.java, emptySet(), "context")

  public override fun toString(): String =
      "GeneratedJsonAdapter(${"RemoteVoiceChatApi.CreateVoiceChatData"})"

  public override fun fromJson(reader: JsonReader): RemoteVoiceChatApi.CreateVoiceChatData {
    var voiceChatId: String? = null
    var context: VoiceChat.Context? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here with a JsonDataException naming the field, before the
          // missing-key check runs.
          voiceChatId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voiceChatId",
              "voiceChatId", reader)
        }
        1 -> {
          context = contextAdapter.fromJson(reader) ?: throw Util.unexpectedNull("context", "context",
              reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteVoiceChatApi.CreateVoiceChatData(
        voiceChatId = voiceChatId ?: throw Util.missingProperty("voiceChatId", "voiceChatId",
            reader),
        context = context ?: throw Util.missingProperty("context", "context", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteVoiceChatApi.CreateVoiceChatData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("voiceChatId")
    stringAdapter.toJson(writer, value_.voiceChatId)
    writer.name("context")
    contextAdapter.toJson(writer, value_.context)
    writer.endObject()
  }
}
