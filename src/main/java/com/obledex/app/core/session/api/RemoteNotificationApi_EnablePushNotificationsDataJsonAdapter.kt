/*
 * Converts EnablePushNotificationsData to and from a JSON object with three required string
 * fields. fromJson collects the fields in any order, skips unknown keys, and builds the object
 * only after the closing brace. toJson always writes the fields in the order type, token, locale.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteNotificationApi_EnablePushNotificationsDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteNotificationApi.EnablePushNotificationsData>() {
    /**
     * Option indexes 0, 1 and 2 follow this name order, and the when branches below rely on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "token", "locale")

    /**
     * One String adapter serves all three fields, and each field's null is handled at its call
     * site.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): RemoteNotificationApi.EnablePushNotificationsData {
        var type: String? = null
        var token: String? = null
        var locale: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once. If a key appears twice, the later value
                // replaces the earlier one.
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
                2 -> locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared fails here, after the whole object has been read. For example,
        // {"type":"x","token":"y"} throws for locale.
        return RemoteNotificationApi.EnablePushNotificationsData(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            token = token ?: throw Util.missingProperty("token", "token", reader),
            locale = locale ?: throw Util.missingProperty("locale", "locale", reader)
        )
    }

    /**
     * A null value is rejected rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteNotificationApi.EnablePushNotificationsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("locale")
        stringAdapter.toJson(writer, value_.locale)
        writer.endObject()
    }

    /**
     * The 71 is only the builder's starting capacity. The text is not cut to that length.
     */
    override fun toString(): String = buildString(71) {
        append("GeneratedJsonAdapter(").append("RemoteNotificationApi.EnablePushNotificationsData").append(')')
    }
}
