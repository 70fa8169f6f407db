/*
 * Serializes RemoteUserApi.SetGameBookmarkData to and from a JSON object with a required integer
 * index and two optional keys, packageId and type. Parsing fills a local for each recognised key,
 * skips any other key, and throws only when index is missing or null. Each field has its own
 * adapter from the shared Moshi instance, so the JSON form of type is decided by whatever adapter
 * Moshi supplies for GameBookmarkType.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.business.user.GameBookmarkType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteUserApi_SetGameBookmarkDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteUserApi.SetGameBookmarkData>() {
    /**
     * The positions here drive the when branches: 0 is index, 1 is packageId, 2 is type, and -1 is
     * any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("index", "packageId", "type")

    /**
     * Requesting the primitive int type gives a non-null adapter, matching index being required
     * and non-null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "index")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "packageId")

    /**
     * type may be absent or null, so a nullable adapter is requested. Whether unknown values are
     * accepted depends on the adapter Moshi returns for this type.
     */
    private val nullableGameBookmarkTypeAdapter: JsonAdapter<GameBookmarkType?> =
            moshi.adapter(GameBookmarkType::class.java, emptySet(), "type")

    /**
     * 55 equals the string length: 21 for the prefix, 33 for the type name and 1 for the
     * parenthesis.
     */
    public override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("RemoteUserApi.SetGameBookmarkData").append(')') }

    public override fun fromJson(reader: JsonReader): RemoteUserApi.SetGameBookmarkData {
        // index is kept boxed so that null can mean "not seen yet" until the object has been read
        // completely.
        var index0: Int? = null
        var packageId0: String? = null
        var type0: GameBookmarkType? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // index
                    val _v = intAdapter.fromJson(reader)
                    // If the adapter returns null, this throws and names index together with the
                    // reader's path.
                    if (_v == null) {
                        throw Util.unexpectedNull("index", "index", reader)
                    }
                    index0 = _v
                }
                1 -> {
                    // packageId
                    packageId0 = nullableStringAdapter.fromJson(reader)
                }
                // Like packageId, type skips the null check, and a later duplicate key overwrites
                // it.
                2 -> {
                    // type
                    type0 = nullableGameBookmarkTypeAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only index can be missing here. For example, {"packageId": "p"} throws, while {"index":
        // 0} yields packageId = null and type = null.
        return RemoteUserApi.SetGameBookmarkData(
            index = index0 ?: throw Util.missingProperty("index", "index", reader),
            packageId = packageId0,
            type = type0
        )
    }

    public override
        fun toJson(writer: JsonWriter, value_: RemoteUserApi.SetGameBookmarkData?): Unit {
        // Refuses null input. Wrap the adapter with nullSafe() if null must be written.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("index")
        // The keys are written in the same order as they appear in the options, with index first.
        // The two nullable fields may be dropped from the output when they are null, depending on
        // serializeNulls.
        intAdapter.toJson(writer, value_.index)
        writer.name("packageId")
        nullableStringAdapter.toJson(writer, value_.packageId)
        writer.name("type")
        nullableGameBookmarkTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
