/*
 * Converts VoiceChatCreatedData to and from a JSON object whose one required key, "voiceChat",
 * carries a full VoiceChat handled by Moshi's adapter for that type. Other keys are skipped, and
 * reading fails if "voiceChat" is null or absent.
 */
package com.obledex.app.voicechat.data.repository

import com.obledex.app.voicechat.domain.model.VoiceChat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteVoiceChatApi_VoiceChatCreatedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteVoiceChatApi.VoiceChatCreatedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("voiceChat")

  private val voiceChatAdapter: JsonAdapter<VoiceChat> = moshi.adapter(VoiceChat::class.java,
      emptySet(), "voiceChat")

  public override fun toString(): String =
      "GeneratedJsonAdapter(${"RemoteVoiceChatApi.VoiceChatCreatedData"})"

  public override fun fromJson(reader: JsonReader): RemoteVoiceChatApi.VoiceChatCreatedData {
    var voiceChat: VoiceChat? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null value throws at once, whereas an absent key is caught after endObject. Both
          // raise a JsonDataException naming voiceChat.
          voiceChat = voiceChatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voiceChat",
              "voiceChat", reader)
        }
        -1 -> {
          // selectName leaves unmatched names unread, hence the explicit skipName before
          // skipValue.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteVoiceChatApi.VoiceChatCreatedData(
        voiceChat = voiceChat ?: throw Util.missingProperty("voiceChat", "voiceChat", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteVoiceChatApi.VoiceChatCreatedData?) {
    // A null wrapper is rejected instead of being written as JSON null. Writing JSON null needs a
    // nullSafe() wrapper around this adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("voiceChat")
    voiceChatAdapter.toJson(writer, value_.voiceChat)
    writer.endObject()
  }
}
