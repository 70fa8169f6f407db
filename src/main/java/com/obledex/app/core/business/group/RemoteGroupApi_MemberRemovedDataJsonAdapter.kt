/*
 * Converts the member-removed payload between JSON and RemoteGroupApi.MemberRemovedData: a
 * required groupId string, a type as GroupType and a member as Member. The delegate adapters are
 * obtained from Moshi once, at construction. Reading accepts the keys in any order and builds the
 * object after endObject. Writing emits groupId, type and member in that order.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteGroupApi_MemberRemovedDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteGroupApi.MemberRemovedData>() {

    /**
     * The index order here must line up with the when branches in fromJson: 0 is groupId, 1 is
     * type, 2 is member.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type", "member")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "groupId")

    private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java, emptySet(), "type")

    private val memberAdapter: JsonAdapter<Member> = moshi.adapter(Member::class.java, emptySet(), "member")

    override fun toString(): String = "GeneratedJsonAdapter(RemoteGroupApi.MemberRemovedData)" 

    override fun fromJson(reader: JsonReader): RemoteGroupApi.MemberRemovedData { 
        var groupId: String? = null
        var type: GroupType? = null
        var member: Member? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key seen twice keeps its last value. A JSON null for any of the three keys throws
            // at once via unexpectedNull instead of waiting for the missing-property check.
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
                  reader.skipValue()
              }
            }
        }
        reader.endObject()

        // A field absent from the input leaves its local null and makes missingProperty throw.
        // With {} the first failure reported is groupId.
        return RemoteGroupApi.MemberRemovedData(
            groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            member = member ?: throw Util.missingProperty("member", "member", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.MemberRemovedData?): Unit {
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
