/*
 * Reads and writes FacebookCredentials as a JSON object with token and type fields. fromJson
 * matches each field name against options, so index 0 is token and 1 is type, and it skips unknown
 * fields. A bit mask records whether type was present, so the Kotlin default can apply when it was
 * absent. toJson always writes both fields.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class EloSessionApi_FacebookCredentialsJsonAdapter(moshi: Moshi) : JsonAdapter<EloSessionApi.FacebookCredentials>() {
    private val options: JsonReader.Options = JsonReader.Options.of("token",
            "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "token")

    @Volatile
    private var constructorRef: Constructor<EloSessionApi.FacebookCredentials>? = null

    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("EloSessionApi.FacebookCredentials").append(')')
    }

    override fun fromJson(reader: JsonReader): EloSessionApi.FacebookCredentials {
        var token: String? = null
        var type: String? = null
        // All bits start set; bit 1 (value 2) stands for the type parameter and is cleared once
        // type has been read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    token = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("token", "token", reader)
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and -3
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with type present, -1 and -3 gives -3, so the plain constructor runs. With type
        // absent, the mask stays -1 and the branch below passes it, so type takes its default of
        // "FacebookLogin".
        if (mask0 == -3) {
            return EloSessionApi.FacebookCredentials(
                    token = token ?: throw Util.missingProperty("token", "token", reader),
                    type = type!!
            )
        } else {
            @Suppress("UNCHECKED_CAST")  // Constructor is synthetic and its signature is not public
            val localConstructor: Constructor<EloSessionApi.FacebookCredentials> =
                constructorRef ?:
                EloSessionApi.FacebookCredentials::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
            // A missing token still fails here even when type can default, because token has no
            // default value.
            return localConstructor.newInstance(
                token ?: throw Util.missingProperty("token", "token", reader),
                type,
                mask0,
                /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: EloSessionApi.FacebookCredentials?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
