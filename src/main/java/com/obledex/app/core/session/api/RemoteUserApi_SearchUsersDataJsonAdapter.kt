/*
 * Handles JSON for RemoteUserApi.SearchUsersData, an object with a required string name and an
 * optional integer limit. fromJson collects both keys, ignores others, and builds the object
 * directly, because a missing limit and a null limit both become null. toJson writes both keys in
 * a fixed order.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteUserApi_SearchUsersDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteUserApi.SearchUsersData>() {
    /**
     * Index 0 is name, 1 is limit, and -1 is any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "limit")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    /**
     * javaObjectType requests the boxed Integer type, so this adapter can return null for a JSON
     * null, which the primitive int adapter would not allow.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "limit")

    /**
     * 51 characters: 21 for the prefix, 29 for the type name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("RemoteUserApi.SearchUsersData").append(')') }

    public override fun fromJson(reader: JsonReader): RemoteUserApi.SearchUsersData {
        var name0: String? = null
        var limit0: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // name
                    val _v = stringAdapter.fromJson(reader)
                    // An empty string passes this check. Only a JSON null for name is refused.
                    if (_v == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    name0 = _v
                }
                // Neither absence nor an explicit null raises an error here; in both cases limit0
                // stays null. A duplicate key keeps the last value.
                1 -> {
                    // limit
                    limit0 = nullableIntAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only name can fail at this point. For example, {"limit": 5} throws a missing-property
        // error, while {"name": "a"} yields limit = null.
        return RemoteUserApi.SearchUsersData(
            name = name0 ?: throw Util.missingProperty("name", "name", reader),
            limit = limit0
        )
    }

    public override fun toJson(writer: JsonWriter, value_: RemoteUserApi.SearchUsersData?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("limit")
        // A null limit still reaches the writer. With serializeNulls off, the pending name is
        // dropped; with it on, "limit": null is written.
        nullableIntAdapter.toJson(writer, value_.limit)
        writer.endObject()
    }
}
