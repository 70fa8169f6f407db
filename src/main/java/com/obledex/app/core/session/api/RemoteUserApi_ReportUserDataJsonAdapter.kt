/*
 * Maps RemoteUserApi.ReportUserData to and from a JSON object with required string keys userId and
 * reason and an optional key description. While parsing, a bit mask records whether description
 * was present. That mask decides how the object is built: through the normal constructor when
 * description was given, or through Kotlin's synthetic default-argument constructor, found by
 * reflection and cached, when it was not. Writing always emits all three keys.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteUserApi_ReportUserDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteUserApi.ReportUserData>() {
    @Volatile
    private var constructorRef: Constructor<RemoteUserApi.ReportUserData>? = null

    /**
     * selectName returns 0 for userId, 1 for reason, 2 for description, and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "reason", "description")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "userId")

    /**
     * The same String type is requested again, this time to hold a value that may be null, because
     * description, unlike userId and reason, accepts JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "description")

    public override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("RemoteUserApi.ReportUserData").append(')') }

    public override fun fromJson(reader: JsonReader): RemoteUserApi.ReportUserData {
        var userId0: String? = null
        var reason0: String? = null
        var description0: String? = null
        // Starting at -1 sets every bit. A set bit marks a parameter whose value was not supplied,
        // so its default should apply. Only bit 2 (value 4), which is description's position, is
        // ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // userId
                    val _v = stringAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("userId", "userId", reader)
                    }
                    userId0 = _v
                }
                // reason is read with the same non-null string adapter as userId and is rejected
                // on null in the same way.
                1 -> {
                    // reason
                    val _v = stringAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("reason", "reason", reader)
                    }
                    reason0 = _v
                }
                2 -> {
                    // description
                    description0 = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null. An explicit
                    // "description": null therefore counts as supplied and yields null rather than
                    // the default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, when description is present the mask becomes -1 and 0xfffffffb, which is
        // -5, equal to this constant, so the plain constructor is used. When description is absent
        // the mask stays -1 and execution falls to the reflective path.
        if (mask0 == 0xfffffffb.toInt()) {
            return RemoteUserApi.ReportUserData(
                userId = userId0 ?: throw Util.missingProperty("userId", "userId", reader),
                reason = reason0 ?: throw Util.missingProperty("reason", "reason", reader),
                description = description0
            )
        } else {
            // The lookup asks for three String parameters, then the int mask, then the marker
            // type, matching the argument list passed to newInstance below.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<RemoteUserApi.ReportUserData> =
                this.constructorRef ?:
                    RemoteUserApi.ReportUserData::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker slot. With bit 2 still set, the constructor uses
            // the class's own default for description instead of the null description0.
            return localConstructor.newInstance(
                userId0 ?: throw Util.missingProperty("userId", "userId", reader),
                reason0 ?: throw Util.missingProperty("reason", "reason", reader),
                description0,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: RemoteUserApi.ReportUserData?): Unit {
        // A null argument throws NullPointerException. Use nullSafe() to accept null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("reason")
        stringAdapter.toJson(writer, value_.reason)
        writer.name("description")
        // description is written even when it is null. Whether that appears as an explicit null or
        // the key is dropped depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}
