/*
 * Converts a JSON object to and from RemoteVoiceChatApi.VoiceChatSelectorByVoiceChatId with Moshi,
 * and hands each field to an adapter taken from the Moshi instance when this adapter is built.
 * fromJson accepts keys in any order and requires voiceChatId. When type is absent, it passes a
 * bit mask to the Kotlin defaults constructor, which is found by reflection once and then cached.
 * toJson writes both fields in a fixed order.
 */
package com.obledex.app.voicechat.data.repository

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteVoiceChatApi_VoiceChatSelectorByVoiceChatIdJsonAdapter(moshi: Moshi) :
    JsonAdapter<
        RemoteVoiceChatApi.VoiceChatSelectorByVoiceChatId
    >() {
    // selectName returns a name's position in this list, so 0 means voiceChatId and 1 means type,
    // and the when branches below rely on this order.
    private val options: JsonReader.Options = JsonReader.Options.of("voiceChatId", "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "voiceChatId")

    private val voiceChatSelectorTypeAdapter:
            JsonAdapter<RemoteVoiceChatApi.VoiceChatSelectorType> =
        moshi.adapter(RemoteVoiceChatApi.VoiceChatSelectorType::class.java, emptySet(),
            "type")

    // Holds the defaults constructor between calls, and @Volatile makes one thread's stored value
    // visible to the others. Threads that race may each look it up, and any of the results works.
    @Volatile
    private var constructorRef:
            Constructor<RemoteVoiceChatApi.VoiceChatSelectorByVoiceChatId>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RemoteVoiceChatApi.VoiceChatSelectorByVoiceChatId)"

    override fun fromJson(reader: JsonReader):
            RemoteVoiceChatApi.VoiceChatSelectorByVoiceChatId {
        var voiceChatId: String? = null
        var type: RemoteVoiceChatApi.VoiceChatSelectorType? = null
        // Starts with all bits set, and bit 1 stands for the type parameter. Only a successful
        // read of type clears it.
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
                    // A repeated key overwrites the earlier value, and an explicit JSON null
                    // throws instead of being kept.
                    voiceChatId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("voiceChatId", "voiceChatId", reader)
                }
                1 -> {
                    type = voiceChatSelectorTypeAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("type", "type", reader)
                    // ANDing with -3 clears only bit 1, so -1 becomes -3.
                    mask0 = mask0 and -3
                }
            }
        }
        reader.endObject()
        // Example: {"voiceChatId":"a"} leaves mask0 at -1 and takes the reflective path, while
        // adding "type" gives -3 and calls the plain constructor. voiceChatId is checked on both
        // paths because no mask bit tracks it.
        return if (mask0 == -3) {
            RemoteVoiceChatApi.VoiceChatSelectorByVoiceChatId(
                voiceChatId = voiceChatId ?: throw Util.missingProperty("voiceChatId",
                    "voiceChatId", reader),
                type = type as RemoteVoiceChatApi.VoiceChatSelectorType
            )
        } else {
            // The signature matches Kotlin's defaults constructor: the two fields, the int mask,
            // and the marker, which is passed as null below.
            val localConstructor: Constructor<RemoteVoiceChatApi.VoiceChatSelectorByVoiceChatId>
                    =
                this.constructorRef ?:
                    RemoteVoiceChatApi.VoiceChatSelectorByVoiceChatId::class.java.getDeclaredConstructor(
                        String::class.java, RemoteVoiceChatApi.VoiceChatSelectorType::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            localConstructor.newInstance(
                voiceChatId ?: throw Util.missingProperty("voiceChatId", "voiceChatId", reader),
                type,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter,
            value_: RemoteVoiceChatApi.VoiceChatSelectorByVoiceChatId?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("voiceChatId")
        stringAdapter.toJson(writer, value_.voiceChatId)
        writer.name("type")
        voiceChatSelectorTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
