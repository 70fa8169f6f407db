/*
 * Converts ClientUpdatableUserAttributes to and from a JSON object with one known key, "state".
 * The value goes through Moshi's adapter for VoiceChat.UserState, and the field is optional in
 * both directions.
 */
package com.obledex.app.voicechat.data.repository

import com.obledex.app.voicechat.domain.model.VoiceChat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class RemoteVoiceChatApi_ClientUpdatableUserAttributesJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteVoiceChatApi.ClientUpdatableUserAttributes>() {
  private val options: JsonReader.Options = JsonReader.Options.of("state")

  private val nullableUserStateAdapter: JsonAdapter<VoiceChat.UserState?> =
      moshi.adapter(VoiceChat.UserState::class.java, emptySet(), "state")

  public override fun toString(): String =
      "GeneratedJsonAdapter(${"RemoteVoiceChatApi.ClientUpdatableUserAttributes"})"

  public override fun fromJson(reader: JsonReader):
      RemoteVoiceChatApi.ClientUpdatableUserAttributes {
    // Stays null when the key is absent or holds JSON null, so {} and {"state":null} both read as
    // state = null. If the key repeats, the last value wins.
    var state: VoiceChat.UserState? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          state = nullableUserStateAdapter.fromJson(reader)
        }
        -1 -> {
          // selectName leaves an unmatched name unread, so the name and then its value are both
          // skipped before the loop moves to the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteVoiceChatApi.ClientUpdatableUserAttributes(
        state = state,
    )
  }

  public override fun toJson(writer: JsonWriter,
      value_: RemoteVoiceChatApi.ClientUpdatableUserAttributes?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("state")
    nullableUserStateAdapter.toJson(writer, value_.state)
    writer.endObject()
  }
}
