/*
 * Reads and writes RemoteGroupApi.GroupsData, whose only field is a required list of Group under
 * the key groups. The list adapter is requested with a parameterized List<Group> type so Moshi can
 * resolve the element adapter. Each element's JSON is then handled by whatever adapter Moshi holds
 * for Group.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteGroupApi_GroupsDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteGroupApi.GroupsData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("groups")

    private val listOfGroupAdapter: JsonAdapter<List<Group>> = moshi.adapter(Types.newParameterizedType(List::class.java, Group::class.java), emptySet(), "groups")

    override fun toString(): String = "GeneratedJsonAdapter(RemoteGroupApi.GroupsData)" 

    override fun fromJson(reader: JsonReader): RemoteGroupApi.GroupsData { 
        var groups: List<Group>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
              // A JSON null for groups throws at once. An empty array is accepted and gives an
              // empty list.
              0 -> {
                  // groups
                  groups = listOfGroupAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groups", "groups", reader)
              }
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
            }
        }
        reader.endObject()

        // If the key never appeared, groups is still null and missingProperty throws. Keys other
        // than groups were skipped and have no effect on the result.
        return RemoteGroupApi.GroupsData(
            groups = groups ?: throw Util.missingProperty("groups", "groups", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.GroupsData?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("groups")
        listOfGroupAdapter.toJson(writer, value_.groups)
        writer.endObject()
    }
}
