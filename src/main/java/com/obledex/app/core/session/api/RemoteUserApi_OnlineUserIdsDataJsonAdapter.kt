/*
 * Reads and writes RemoteUserApi.OnlineUserIdsData as a JSON object whose single key, userIds,
 * must hold a list of strings. Parsing walks the object's keys, keeps the userIds list, skips
 * every other key, and then requires that the list was found. Writing always emits exactly that
 * one key.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemoteUserApi_OnlineUserIdsDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteUserApi.OnlineUserIdsData>() {
    /**
     * Index 0 in fromJson stands for userIds, and -1 stands for any key not listed here.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userIds")

    /**
     * A List<String> adapter obtained from the shared Moshi instance does the work of reading the
     * array and checking that each element is a string.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "userIds")

    /**
     * 53 matches the output length: 21 for the prefix, 31 for RemoteUserApi.OnlineUserIdsData and
     * 1 for the parenthesis.
     */
    public override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("RemoteUserApi.OnlineUserIdsData").append(')') }

    public override fun fromJson(reader: JsonReader): RemoteUserApi.OnlineUserIdsData {
        var userIds0: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // userIds
                    val _v = listOfStringAdapter.fromJson(reader)
                    // An explicit JSON null is rejected, because userIds is not nullable. An empty
                    // array is accepted and gives an empty list.
                    if (_v == null) {
                        throw Util.unexpectedNull("userIds", "userIds", reader)
                    }
                    // A duplicate userIds key replaces the value read earlier.
                    userIds0 = _v
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and its value must both be skipped so that the reader lands on the
                    // next key; skipping the value also consumes nested arrays or objects.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The key is required: if it is absent, a missing-property JsonDataException is thrown
        // here.
        return RemoteUserApi.OnlineUserIdsData(
            userIds = userIds0 ?: throw Util.missingProperty("userIds", "userIds", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: RemoteUserApi.OnlineUserIdsData?): Unit
            {
            // This adapter writes only non-null objects. Callers that may pass null need the
            // nullSafe() wrapper.
            if (value_ == null) {
                throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            }
        writer.beginObject()
        writer.name("userIds")
        listOfStringAdapter.toJson(writer, value_.userIds)
        writer.endObject()
    }
}
