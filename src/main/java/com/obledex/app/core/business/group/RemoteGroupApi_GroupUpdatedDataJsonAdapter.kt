/*
 * Converts the group-updated payload between JSON and RemoteGroupApi.GroupUpdatedData, whose
 * single field, group, is required. The constructor asks Moshi for a Group adapter once. Both
 * fromJson and toJson hand the nested value to that adapter, so the JSON shape of a Group is
 * decided there and not here.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteGroupApi_GroupUpdatedDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteGroupApi.GroupUpdatedData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("group")

    private val groupAdapter: JsonAdapter<Group> = moshi.adapter(Group::class.java, emptySet(), "group")

    override fun toString(): String = "GeneratedJsonAdapter(RemoteGroupApi.GroupUpdatedData)" 

    override fun fromJson(reader: JsonReader): RemoteGroupApi.GroupUpdatedData { 
        var group: Group? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for the key group and -1 for any other key. If group appears
            // twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
              0 -> {
                  // group
                  group = groupAdapter.fromJson(reader) ?: throw Util.unexpectedNull("group", "group", reader)
              }
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
            }
        }
        reader.endObject()

        // An object without a group key, such as {}, fails here instead of yielding a half-built
        // object.
        return RemoteGroupApi.GroupUpdatedData(
            group = group ?: throw Util.missingProperty("group", "group", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.GroupUpdatedData?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("group")
        groupAdapter.toJson(writer, value_.group)
        writer.endObject()
    }
}
