/*
 * Converts Group objects to and from JSON objects with Moshi, passing each property's value to an
 * adapter that is resolved once from the Moshi instance when the adapter is built. fromJson
 * accepts keys in any order and matches them against options. It keeps each value in a local and
 * records in a bit mask which defaultable properties it has seen. At the end it calls the Group
 * constructor directly, or, when some defaultable properties were absent, a reflected
 * default-arguments constructor that is cached across calls. toJson writes all thirteen properties
 * in a fixed order.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

internal class GroupJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Group>() {

    /**
     * A key's position here is the index that selectName returns and, for defaultable properties,
     * the mask bit it clears (index 1 clears 2, index 12 clears 4096), so any added or reordered
     * name needs matching changes to the when branches and the mask values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "groupId",
        "name",
        "imageURL",
        "type",
        "members",
        "memberCount",
        "creationDate",
        "updateDate",
        "description",
        "joinToken",
        "attributes",
        "language",
        "flags",
    )

    /**
     * Adapters are shared by type rather than made per property, so nullableStringAdapter serves
     * name, imageURL, description, joinToken and language; the string argument names only the
     * first property that uses each one.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "groupId")

    private val nullableStringAdapter =
        moshi.adapter<String?>(String::class.java, emptySet(), "name")

    private val groupTypeAdapter =
        moshi.adapter<GroupType>(GroupType::class.java, emptySet(), "type")

    private val listOfMemberAdapter =
        moshi.adapter<List<Member>>(Types.newParameterizedType(List::class.java, Member::class.java), emptySet(), "members")

    private val nullableIntAdapter =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "memberCount")

    private val nullableDateAdapter =
        moshi.adapter<Date?>(Date::class.java, emptySet(), "creationDate")

    private val nullableGroupAttributesAdapter =
        moshi.adapter<GroupAttributes?>(GroupAttributes::class.java, emptySet(), "attributes")

    private val intAdapter =
        moshi.adapter<Int>(Int::class.java, emptySet(), "flags")

    @Volatile
    private var constructorRef: Constructor<Group>? = null

    override fun fromJson(reader: JsonReader): Group {
        var groupId: String? = null
        var name: String? = null
        var imageURL: String? = null
        var type: GroupType? = null
        var members: List<Member>? = null
        var memberCount: Int? = null
        var creationDate: Date? = null
        var updateDate: Date? = null
        var description: String? = null
        var joinToken: String? = null
        var attributes: GroupAttributes? = null
        var language: String? = null
        // flags starts at 0, so the flags!! in the direct branch cannot fail; if flags is absent,
        // its bit stays set and the constructor's declared default replaces this 0.
        var flags: Int? = 0

        reader.beginObject()

        // Starts with all bits set, and a set bit tells the default-arguments constructor to use a
        // parameter's default; reading a defaultable property clears its bit.
        var maskBits = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null here fails as an unexpected null, while a missing key fails
                    // later as a missing property; groupId and type clear no bit because they have
                    // no default. When a key repeats, the later value wins.
                    groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "groupId",
                        "groupId",
                        reader
                    )
                }

                1 -> {
                    // An explicit JSON null still clears the bit, so the property becomes null
                    // instead of taking its default.
                    name = nullableStringAdapter.fromJson(reader)
                    maskBits = maskBits and 2.inv()
                }

                2 -> {
                    imageURL = nullableStringAdapter.fromJson(reader)
                    maskBits = maskBits and 4.inv()
                }

                3 -> {
                    type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type",
                        reader
                    )
                }

                4 -> {
                    members = listOfMemberAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "members",
                        "members",
                        reader
                    )
                    // members may be absent, which leaves its bit set, but it may not be null when
                    // present.
                    maskBits = maskBits and 16.inv()
                }

                5 -> {
                    memberCount = nullableIntAdapter.fromJson(reader)
                    maskBits = maskBits and 32.inv()
                }

                6 -> {
                    creationDate = nullableDateAdapter.fromJson(reader)
                    maskBits = maskBits and 64.inv()
                }

                7 -> {
                    updateDate = nullableDateAdapter.fromJson(reader)
                    maskBits = maskBits and 128.inv()
                }

                8 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    maskBits = maskBits and 256.inv()
                }

                9 -> {
                    joinToken = nullableStringAdapter.fromJson(reader)
                    maskBits = maskBits and 512.inv()
                }

                10 -> {
                    attributes = nullableGroupAttributesAdapter.fromJson(reader)
                    maskBits = maskBits and 1024.inv()
                }

                11 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    maskBits = maskBits and 2048.inv()
                }

                12 -> {
                    flags = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("flags", "flags", reader)
                    maskBits = maskBits and 4096.inv()
                }
            }
        }

        // Bits 0 and 3 (groupId, type) are never cleared, so clearing the other eleven from -1
        // (2+4+16+…+4096 = 8182) gives -8183. For example, JSON with only groupId, type and name
        // ends with maskBits = -3, so the reflective branch runs.
        reader.endObject()

        // -8183: every property with a default value was present in the JSON
        return if (maskBits == -8183) {
            if (groupId == null) {
                throw Util.missingProperty("groupId", "groupId", reader)
            }

            if (type == null) {
                throw Util.missingProperty("type", "type", reader)
            }

            // members!! holds because bit 4 is cleared only after a non-null members value has
            // been read.
            Group(
                groupId = groupId,
                name = name,
                imageURL = imageURL,
                type = type,
                members = members!!,
                memberCount = memberCount,
                creationDate = creationDate,
                updateDate = updateDate,
                description = description,
                joinToken = joinToken,
                attributes = attributes,
                language = language,
                flags = flags!!,
            )
        } else {
            // These types must match the default-arguments constructor exactly: the nullable
            // memberCount as boxed Integer, flags as primitive int, then one int mask (enough for
            // 13 parameters) and the marker type.
            val localConstructor: Constructor<Group> = this.constructorRef ?: Group::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, GroupType::class.java, List::class.java,
                Int::class.javaObjectType, Date::class.java, Date::class.java, String::class.java, String::class.java,
                GroupAttributes::class.java, String::class.java, Integer.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            if (groupId == null) {
                throw Util.missingProperty("groupId", "groupId", reader)
            }
            if (type == null) {
                throw Util.missingProperty("type", "type", reader)
            }
            // maskBits is the mask and null is the marker; arguments whose bit is set, such as
            // flags = 0, are replaced by their defaults.
            localConstructor.newInstance(
                groupId,
                name,
                imageURL,
                type,
                members,
                memberCount,
                creationDate,
                updateDate,
                description,
                joinToken,
                attributes,
                language,
                flags,
                maskBits,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Group?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        // Names are written even for null values; when the writer's serializeNulls setting is off,
        // Moshi drops a name whose value is null.
        writer.beginObject()
        writer.name("groupId")
        stringAdapter.toJson(writer, value.groupId)

        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)

        writer.name("imageURL")
        nullableStringAdapter.toJson(writer, value.imageURL)

        writer.name("type")
        groupTypeAdapter.toJson(writer, value.type)

        writer.name("members")
        listOfMemberAdapter.toJson(writer, value.members)

        writer.name("memberCount")
        nullableIntAdapter.toJson(writer, value.memberCount)

        writer.name("creationDate")
        nullableDateAdapter.toJson(writer, value.creationDate)

        writer.name("updateDate")
        nullableDateAdapter.toJson(writer, value.updateDate)

        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)

        writer.name("joinToken")
        nullableStringAdapter.toJson(writer, value.joinToken)

        writer.name("attributes")
        nullableGroupAttributesAdapter.toJson(writer, value.attributes)

        writer.name("language")
        nullableStringAdapter.toJson(writer, value.language)

        writer.name("flags")
        intAdapter.toJson(writer, value.flags)

        writer.endObject()
    }

    /**
     * 27 is the exact length of "GeneratedJsonAdapter(Group)".
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Group").append(')')
    }
}
