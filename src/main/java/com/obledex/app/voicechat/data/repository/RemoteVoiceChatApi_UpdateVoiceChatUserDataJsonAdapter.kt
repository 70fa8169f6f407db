/*
 * Reads and writes UpdateVoiceChatUserData as a JSON object that pairs a required "voiceChatId"
 * string with a required nested "update" object. The nested object is passed whole to the adapter
 * Moshi resolves for ClientUpdatableUserAttributes, so its inner keys and rules are handled there,
 * not here.
 */
package com.obledex.app.voicechat.data.repository

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteVoiceChatApi_UpdateVoiceChatUserDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteVoiceChatApi.UpdateVoiceChatUserData>() {
  /**
   * Index 0 is "voiceChatId" and index 1 is "update". selectName gives -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("voiceChatId", "update")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "voiceChatId")

  /**
   * Looked up once at construction and reused on every read and write of the "update" value.
   */
  private val clientUpdatableUserAttributesAdapter:
      JsonAdapter<RemoteVoiceChatApi.ClientUpdatableUserAttributes> =
      moshi.adapter(RemoteVoiceChatApi.ClientUpdatableUserAttributes::class.java, emptySet(),
      "update")

  public override fun toString(): String =
      "GeneratedJsonAdapter(${"RemoteVoiceChatApi.UpdateVoiceChatUserData"})"

  public override fun fromJson(reader: JsonReader): RemoteVoiceChatApi.UpdateVoiceChatUserData {
    var voiceChatId: String? = null
    var update: RemoteVoiceChatApi.ClientUpdatableUserAttributes? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          voiceChatId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voiceChatId",
              "voiceChatId", reader)
        }
        1 -> {
          // Only a JSON null for "update" fails here. An empty object such as {} is handed to the
          // nested adapter and is not rejected at this level.
          update = clientUpdatableUserAttributesAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("update", "update", reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required fields are checked in declaration order, so an object missing both keys reports
    // voiceChatId.
    return RemoteVoiceChatApi.UpdateVoiceChatUserData(
        voiceChatId = voiceChatId ?: throw Util.missingProperty("voiceChatId", "voiceChatId",
            reader),
        update = update ?: throw Util.missingProperty("update", "update", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteVoiceChatApi.UpdateVoiceChatUserData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("voiceChatId")
    stringAdapter.toJson(writer, value_.voiceChatId)
    writer.name("update")
    clientUpdatableUserAttributesAdapter.toJson(writer, value_.update)
    writer.endObject()
  }
}
