/*
 * Maps the member-added payload to and from RemoteGroupApi.MemberAddedData, which carries a group
 * id, a GroupType and a Member, all of them required. Three delegate adapters are fetched from
 * Moshi at construction and reused on every call. fromJson collects fields into nullable locals in
 * any key order and builds the object only after the closing brace. toJson writes the three keys
 * in the fixed order groupId, type, member.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteGroupApi_MemberAddedDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteGroupApi.MemberAddedData>() {

    /**
     * The order of these names fixes the indexes selectName returns: groupId is 0, type is 1 and
     * member is 2. Reordering them requires matching changes in the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type", "member")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "groupId")

    private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java, emptySet(), "type")

    private val memberAdapter: JsonAdapter<Member> = moshi.adapter(Member::class.java, emptySet(), "member")

    override fun toString(): String = "GeneratedJsonAdapter(RemoteGroupApi.MemberAddedData)" 

    override fun fromJson(reader: JsonReader): RemoteGroupApi.MemberAddedData { 
        var groupId: String? = null
        var type: GroupType? = null
        var member: Member? = null

        reader.beginObject()
        // Unknown keys go to the -1 branch, so extra fields in the input do not break parsing.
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
                  reader.skipValue()
              }
            }
        }
        reader.endObject()

        // Checks run in the order groupId, type, member. An object that has only groupId therefore
        // reports type as the missing property.
        return RemoteGroupApi.MemberAddedData(
            groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            member = member ?: throw Util.missingProperty("member", "member", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.MemberAddedData?): Unit {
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
