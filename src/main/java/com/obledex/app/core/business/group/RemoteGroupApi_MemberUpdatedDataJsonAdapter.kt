/*
 * Serializes RemoteGroupApi.MemberUpdatedData, the member-updated payload made of a required
 * groupId, GroupType and Member. It uses one Moshi adapter per field type, each looked up once in
 * the constructor. fromJson gathers values into nullable locals while looping over the object's
 * keys and skips any key it does not recognise. It constructs the result only once every required
 * key is known, and toJson writes the keys in a fixed order.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteGroupApi_MemberUpdatedDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteGroupApi.MemberUpdatedData>() {

    /**
     * selectName maps groupId to 0, type to 1 and member to 2 by position in this list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type", "member")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "groupId")

    private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java, emptySet(), "type")

    private val memberAdapter: JsonAdapter<Member> = moshi.adapter(Member::class.java, emptySet(), "member")

    override fun toString(): String = "GeneratedJsonAdapter(RemoteGroupApi.MemberUpdatedData)" 

    override fun fromJson(reader: JsonReader): RemoteGroupApi.MemberUpdatedData { 
        var groupId: String? = null
        var type: GroupType? = null
        var member: Member? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
              0 -> {
                  // groupId
                  groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId", "groupId", reader)
              }
              1 -> {
                  // type
                  type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
              }
              2 -> {
                  // member
                  member = memberAdapter.fromJson(reader) ?: throw Util.unexpectedNull("member", "member", reader)
              }
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  // Skipping the value as well as the name keeps the reader aligned, even when the
                  // unknown value is a nested object or array.
                  reader.skipValue()
              }
            }
        }
        reader.endObject()

        // An object that has only groupId and member fails, with type reported as the missing
        // property.
        return RemoteGroupApi.MemberUpdatedData(
            groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            member = member ?: throw Util.missingProperty("member", "member", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.MemberUpdatedData?): Unit {
        // Only a null argument is rejected here. Non-null values are written field by field, and
        // each delegate adapter decides how its field looks.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("groupId")
        stringAdapter.toJson(writer, value_.groupId)
        writer.name("type")
        groupTypeAdapter.toJson(writer, value_.type)
        writer.name("member")
        memberAdapter.toJson(writer, value_.member)
        writer.endObject()
    }
}
