/*
 * Same scheme as the disabled-event adapter, but for PushNotificationsEnabledData. fromJson reads
 * an optional dummy boolean and ignores other keys. mask0 records whether dummy was present, which
 * picks either the plain constructor or the cached reflective defaults constructor. toJson emits a
 * single dummy field.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteNotificationApi_PushNotificationsEnabledDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteNotificationApi.PushNotificationsEnabledData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("dummy")

    /**
     * Boolean::class.javaObjectType requests the boxed type, so a JSON null decodes to Kotlin null
     * instead of failing.
     */
    private val nullableBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "dummy")

    /**
     * The cache starts empty and is filled on the first decode that lacks dummy. Later decodes
     * reuse the stored constructor.
     */
    @Volatile
    private var constructorRef:
            Constructor<RemoteNotificationApi.PushNotificationsEnabledData>? = null

    override fun fromJson(reader: JsonReader): RemoteNotificationApi.PushNotificationsEnabledData {
        var dummy: Boolean? = null
        // -1 means no parameter has been supplied yet. Bit 0 stands for dummy.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    dummy = nullableBooleanAdapter.fromJson(reader)
                    // Any dummy key, null included, clears bit 0 and leaves mask0 at -2.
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
        // For {"dummy":true}, mask0 is -2, so the constructor is called directly with true.
        if (mask0 == -2) {
            return RemoteNotificationApi.PushNotificationsEnabledData(
                dummy = dummy
            )
        }

        // Fall back to the synthetic defaults constructor when "dummy" was absent
        val localConstructor: Constructor<RemoteNotificationApi.PushNotificationsEnabledData> =
            this.constructorRef ?:
                    RemoteNotificationApi.PushNotificationsEnabledData::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                            this.constructorRef = it
                        }
        // For {"other":1}, mask0 is still -1. Bit 0 is set, so the constructor uses dummy's
        // default of null instead of the passed argument.
        return localConstructor.newInstance(
            dummy,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter,
            value_: RemoteNotificationApi.PushNotificationsEnabledData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dummy")
        // A null dummy is handed to the nullable adapter rather than skipped here.
        nullableBooleanAdapter.toJson(writer, value_.dummy)
        writer.endObject()
    }

    override fun toString(): String = buildString(72) {
        append("GeneratedJsonAdapter(").append("RemoteNotificationApi.PushNotificationsEnabledData").append(')')
    }
}
