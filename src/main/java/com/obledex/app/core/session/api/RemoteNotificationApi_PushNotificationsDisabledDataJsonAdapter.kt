/*
 * Reads and writes PushNotificationsDisabledData as a JSON object with one optional dummy boolean.
 * fromJson records in mask0 whether dummy appeared. If it did, fromJson calls the normal
 * constructor. If not, it calls the defaults constructor, which takes the mask, so the declared
 * default applies. That reflective constructor is looked up once and cached in constructorRef.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteNotificationApi_PushNotificationsDisabledDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteNotificationApi.PushNotificationsDisabledData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("dummy")

    /**
     * The boxed Boolean type lets the adapter accept JSON null as well as true or false.
     */
    private val nullableBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "dummy")

    @Volatile
    private var constructorRef:
            Constructor<RemoteNotificationApi.PushNotificationsDisabledData>? = null

    override fun fromJson(reader: JsonReader): RemoteNotificationApi.PushNotificationsDisabledData {
        var dummy: Boolean? = null
        // All bits start set, meaning every parameter still takes its default. Clearing bit 0
        // marks dummy as supplied.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    dummy = nullableBooleanAdapter.fromJson(reader)
                    // -1 and -2 gives -2, so only bit 0 is cleared. This happens even for
                    // {"dummy":null}, so that null is passed explicitly.
                    mask0 = mask0 and -2
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With {"dummy":false}, mask0 is -2 and the plain constructor is used. With {}, mask0
        // stays -1 and control falls through.
        if (mask0 == -2) {
            return RemoteNotificationApi.PushNotificationsDisabledData(
                dummy = dummy
            )
        }

        // Fall back to the synthetic defaults constructor when "dummy" was absent
        val localConstructor: Constructor<RemoteNotificationApi.PushNotificationsDisabledData> =
            this.constructorRef ?:
                    RemoteNotificationApi.PushNotificationsDisabledData::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                            this.constructorRef = it
                        }
        // The trailing null fills the marker parameter. Set bits in mask0 tell the constructor
        // which arguments to replace with defaults.
        return localConstructor.newInstance(
            dummy,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter,
            value_: RemoteNotificationApi.PushNotificationsDisabledData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dummy")
        // dummy is written even when it is null.
        nullableBooleanAdapter.toJson(writer, value_.dummy)
        writer.endObject()
    }

    /**
     * 73 only sizes the builder's initial buffer.
     */
    override fun toString(): String = buildString(73) {
        append("GeneratedJsonAdapter(").append("RemoteNotificationApi.PushNotificationsDisabledData").append(')')
    }
}
