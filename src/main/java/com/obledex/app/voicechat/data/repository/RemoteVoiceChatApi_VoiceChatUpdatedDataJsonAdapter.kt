/*
 * Converts a JSON object with a single voiceChat field to and from
 * RemoteVoiceChatApi.VoiceChatUpdatedData, and the Moshi adapter for VoiceChat handles the nested
 * object. The field is required and has no default, so the object is built directly, with no mask
 * or reflective constructor.
 */
package com.obledex.app.voicechat.data.repository

import com.obledex.app.voicechat.domain.model.VoiceChat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteVoiceChatApi_VoiceChatUpdatedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteVoiceChatApi.VoiceChatUpdatedData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("voiceChat")

    private val voiceChatAdapter: JsonAdapter<VoiceChat> = moshi.adapter(VoiceChat::class.java,
        emptySet(), "voiceChat")

    override fun toString(): String = "GeneratedJsonAdapter(RemoteVoiceChatApi.VoiceChatUpdatedData)"

    override fun fromJson(reader: JsonReader): RemoteVoiceChatApi.VoiceChatUpdatedData {
        var voiceChat: VoiceChat? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null throws at once. If the key repeats, the last value wins.
                    voiceChat = voiceChatAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("voiceChat", "voiceChat", reader)
                }
            }
        }
        reader.endObject()
        // A missing key only shows up after the whole object has been read, so this error reports
        // the position at the closing brace.
        return RemoteVoiceChatApi.VoiceChatUpdatedData(
            voiceChat = voiceChat ?: throw Util.missingProperty("voiceChat", "voiceChat",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteVoiceChatApi.VoiceChatUpdatedData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("voiceChat")
        // The VoiceChat adapter writes the nested object in its own format.
        voiceChatAdapter.toJson(writer, value_.voiceChat)
        writer.endObject()
    }
}
