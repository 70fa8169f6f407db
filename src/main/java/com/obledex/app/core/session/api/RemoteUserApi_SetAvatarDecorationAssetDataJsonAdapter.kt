/*
 * Turns RemoteUserApi.SetAvatarDecorationAssetData into a JSON object with one optional string
 * key, decorationAssetId, and back again. No key is required, so parsing never raises a
 * missing-property error. An empty object and an explicit null both yield a null id.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class RemoteUserApi_SetAvatarDecorationAssetDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteUserApi.SetAvatarDecorationAssetData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("decorationAssetId")

    /**
     * A nullable adapter is used because the property accepts JSON null. Its String type comes
     * from the shared Moshi instance.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "decorationAssetId")

    /**
     * 64 is the exact length: 21 for the prefix, 42 for the type name and 1 for the parenthesis.
     */
    public override fun toString(): String = buildString(64) {
        append("GeneratedJsonAdapter(").append("RemoteUserApi.SetAvatarDecorationAssetData").append(')')
            }

    public override fun fromJson(reader: JsonReader): RemoteUserApi.SetAvatarDecorationAssetData {
        var decorationAssetId0: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // No null check applies here. A null value is stored as is, and a later duplicate
                // key overwrites it.
                0 -> {
                    // decorationAssetId
                    decorationAssetId0 = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unrecognised keys are discarded together with their whole value, including
                    // any nested structure.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {} produces decorationAssetId = null, the same as {"decorationAssetId":
        // null}.
        return RemoteUserApi.SetAvatarDecorationAssetData(
            decorationAssetId = decorationAssetId0
        )
    }

    public override
        fun toJson(writer: JsonWriter, value_: RemoteUserApi.SetAvatarDecorationAssetData?): Unit {
        // Only non-null objects can be written. The nullSafe() wrapper is what handles null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("decorationAssetId")
        // When the id is null, the writer's serializeNulls setting decides whether the key appears
        // with null or is omitted.
        nullableStringAdapter.toJson(writer, value_.decorationAssetId)
        writer.endObject()
    }
}
