/*
 * Converts a JSON object to and from RemoteVoiceChatApi.VoiceChatSelectorForActor, whose only
 * field is type, and reads that value with the Moshi adapter for VoiceChatSelectorType. A missing
 * type is allowed. In that case the Kotlin defaults constructor, looked up by reflection on first
 * need and cached, builds the object with the parameter's default. toJson always writes type.
 */
package com.obledex.app.voicechat.data.repository

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteVoiceChatApi_VoiceChatSelectorForActorJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteVoiceChatApi.VoiceChatSelectorForActor>() {
    /**
     * There is only one name here, so selectName yields 0 for type and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type")

    private val voiceChatSelectorTypeAdapter:
            JsonAdapter<RemoteVoiceChatApi.VoiceChatSelectorType> =
        moshi.adapter(RemoteVoiceChatApi.VoiceChatSelectorType::class.java, emptySet(),
            "type")

    @Volatile
    private var constructorRef: Constructor<RemoteVoiceChatApi.VoiceChatSelectorForActor>? =
        null

    override fun toString(): String = "GeneratedJsonAdapter(RemoteVoiceChatApi.VoiceChatSelectorForActor)"

    override fun fromJson(reader: JsonReader): RemoteVoiceChatApi.VoiceChatSelectorForActor {
        var type: RemoteVoiceChatApi.VoiceChatSelectorType? = null
        // Bit 0 stands for type and stays set until type is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = voiceChatSelectorTypeAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("type", "type", reader)
                    // ANDing with -2 clears bit 0, so -1 becomes -2.
                    mask0 = mask0 and -2
                }
            }
        }
        reader.endObject()
        // Example: {} or an object with only unknown keys leaves mask0 at -1, so the defaults
        // constructor receives a mask that asks for type's default, while {"type":...} yields -2
        // and uses the direct constructor.
        return if (mask0 == -2) {
            RemoteVoiceChatApi.VoiceChatSelectorForActor(
                type = type as RemoteVoiceChatApi.VoiceChatSelectorType
            )
        } else {
            // The first call without type stores the lookup in constructorRef, and later calls
            // reuse it.
            val localConstructor: Constructor<RemoteVoiceChatApi.VoiceChatSelectorForActor> =
                this.constructorRef ?:
                    RemoteVoiceChatApi.VoiceChatSelectorForActor::class.java.getDeclaredConstructor(
                        RemoteVoiceChatApi.VoiceChatSelectorType::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                type,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter,
            value_: RemoteVoiceChatApi.VoiceChatSelectorForActor?) {
        // A null value throws here, and wrapping the adapter with nullSafe() handles nulls before
        // this point.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        voiceChatSelectorTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
