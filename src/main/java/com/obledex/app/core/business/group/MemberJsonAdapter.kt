/*
 * Reads and writes Member as a JSON object with Moshi, delegating each property to an adapter from
 * the Moshi instance, including the MemberAttributes adapter for the nested object. fromJson
 * matches names by index, skips unknown ones and tracks absent defaulted properties in a bit mask.
 * userId and role reject an explicit null, and userId must appear; entryDate and attributes accept
 * null. Unless all three defaulted properties were read, a cached reflective constructor fills the
 * missing ones from their Kotlin defaults.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class MemberJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Member>() {
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "entryDate", "role", "attributes")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "userId")

    private val nullableDateAdapter: JsonAdapter<Date?> =
            moshi.adapter(Date::class.java, emptySet(), "entryDate")

    private val memberRoleAdapter: JsonAdapter<MemberRole> =
            moshi.adapter(MemberRole::class.java, emptySet(), "role")

    private val nullableMemberAttributesAdapter: JsonAdapter<MemberAttributes?> =
            moshi.adapter(MemberAttributes::class.java, emptySet(), "attributes")

    @Volatile
    private var constructorRef: Constructor<Member>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Member").append(')')
    }

    override fun fromJson(reader: JsonReader): Member {
        var userId: String? = null
        var entryDate: Date? = null
        var role: MemberRole? = null
        var attributes: MemberAttributes? = null
        // userId has no default, so it never clears a bit; entryDate, role and attributes clear
        // bits 1, 2 and 3.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws at once; a missing userId is only detected after the
                    // loop.
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "userId", reader)
                }
                1 -> {
                    entryDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // An explicit null is rejected even though role has a default; only an absent
                    // role gets MemberRole.Member.
                    role = memberRoleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role",
                            "role", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    attributes = nullableMemberAttributesAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 1 to 3 cleared is 0xfffffff1; bit 0 stays set because userId never touches
        // the mask.
        if (mask0 == 0xfffffff1.toInt()) {
            // The cast cannot fail, since bit 2 is cleared only after role was assigned a non-null
            // value.
            @Suppress("UNCHECKED_CAST") return Member(
                    userId ?: throw Util.missingProperty("userId", "userId", reader),
                    entryDate, role as MemberRole, attributes
            )
        } else {
            val localConstructor: Constructor<Member> = this.constructorRef ?:
                    Member::class.java.getDeclaredConstructor(String::class.java, Date::class.java,
                            MemberRole::class.java, MemberAttributes::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // E.g. JSON with only userId keeps the mask at -1, so entryDate, role and attributes
            // all take their defaults.
            return localConstructor.newInstance(
                    userId ?: throw Util.missingProperty("userId", "userId", reader),
                    entryDate,
                    role,
                    attributes,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Member?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("entryDate")
        nullableDateAdapter.toJson(writer, value_.entryDate)
        writer.name("role")
        memberRoleAdapter.toJson(writer, value_.role)
        writer.name("attributes")
        nullableMemberAttributesAdapter.toJson(writer, value_.attributes)
        writer.endObject()
    }
}
