/*
 * Converts a JSON object with a single voiceChats array to and from
 * RemoteVoiceChatApi.VoiceChatsData. The list adapter reads and writes each element through
 * Moshi's adapter for VoiceChat. The array is required, so a missing key or a null value stops
 * parsing with an exception.
 */
package com.obledex.app.voicechat.data.repository

import com.obledex.app.voicechat.domain.model.VoiceChat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteVoiceChatApi_VoiceChatsDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteVoiceChatApi.VoiceChatsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("voiceChats")

    /**
     * Types.newParameterizedType describes List<VoiceChat> so that Moshi can supply a list adapter
     * for this exact element type.
     */
    private val listOfVoiceChatAdapter: JsonAdapter<List<VoiceChat>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, VoiceChat::class.java),
        emptySet(), "voiceChats")

    override fun toString(): String = "GeneratedJsonAdapter(RemoteVoiceChatApi.VoiceChatsData)"

    override fun fromJson(reader: JsonReader): RemoteVoiceChatApi.VoiceChatsData {
        var voiceChats: List<VoiceChat>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An empty JSON array gives an empty list and passes, but null throws. If the
                    // key repeats, the last array wins.
                    voiceChats = listOfVoiceChatAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("voiceChats", "voiceChats", reader)
                }
            }
        }
        reader.endObject()
        // A missing key is detected here, after endObject, and the error reports the reader's
        // position at that point.
        return RemoteVoiceChatApi.VoiceChatsData(
            voiceChats = voiceChats ?: throw Util.missingProperty("voiceChats", "voiceChats",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteVoiceChatApi.VoiceChatsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("voiceChats")
        listOfVoiceChatAdapter.toJson(writer, value_.voiceChats)
        writer.endObject()
    }
}
