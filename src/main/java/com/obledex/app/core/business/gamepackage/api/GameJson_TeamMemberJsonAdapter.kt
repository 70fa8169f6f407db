/*
 * Reads and writes GameJson.TeamMember as a JSON object with a required name and a roles list.
 * fromJson fails on a JSON null for either key. It tracks in mask0 whether roles appeared, calling
 * the plain constructor if so and otherwise a cached default-argument constructor so that roles
 * takes its declared default. toJson always writes both keys.
 */
package com.obledex.app.core.business.gamepackage.api

import com.obledex.app.core.business.gamepackage.api.GameJson.TeamMember
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameJson_TeamMemberJsonAdapter(
        moshi: Moshi
) : JsonAdapter<GameJson.TeamMember>() {
    /**
     * Index 0 is name and index 1 is roles, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "roles")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "roles")

    @Volatile
    private var constructorRef: Constructor<TeamMember>? = null

    override fun toString(): String {
        // The capacity 41 is 21 characters of prefix, 19 for the type name and 1 for the
        // parenthesis.
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("GameJson.TeamMember").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): TeamMember {
        var name: String? = null
        var roles: List<String>? = null
        // Only bit 1 (0x2) is used. It is cleared when roles appears, since roles is the one
        // parameter with a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                1 -> {
                    roles = listOfStringAdapter.fromJson(reader)
                    // An explicit null for roles fails here instead of falling back to the
                    // default.
                    if (roles == null) {
                        throw Util.unexpectedNull("roles", "roles", reader)
                    }
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd is -1 with bit 1 cleared, so roles was read and, by the check above, is
        // non-null, which makes the cast hold.
        if (mask0 == 0xfffffffd.toInt()) {
            return TeamMember(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                roles = roles as List<String>
            )
        } else {
            // The constructor is looked up once and cached. Its parameters are name, roles, the
            // Int mask and the marker.
            val localConstructor: Constructor<TeamMember>? = this.constructorRef
                    ?: TeamMember::class.java.getDeclaredConstructor(String::class.java,
                            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // Here roles is null and bit 1 is still set, so the constructor applies the default
            // for roles. An absent name still fails in missingProperty.
            return localConstructor!!.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                roles,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TeamMember?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("roles")
        listOfStringAdapter.toJson(writer, value_.roles)
        writer.endObject()
    }
}
