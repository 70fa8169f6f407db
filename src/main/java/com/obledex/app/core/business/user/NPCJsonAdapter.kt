/*
 * Converts NPC to and from a JSON object with Moshi. fromJson reads keys in any order into
 * nullable locals and rejects an explicit null for any of the three required strings. It skips
 * unknown keys, then builds the NPC and throws if a required key never appeared. toJson checks for
 * a null NPC first and then writes all four keys in a fixed order.
 */
package com.obledex.app.core.business.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class NPCJsonAdapter(moshi: Moshi) : JsonAdapter<NPC>() {
    /**
     * The key order here sets the indices 0 to 3 that selectName returns in fromJson, so
     * reordering it means updating the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("npcId", "firstName", "avatarURL",
            "languages")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "npcId")

    /**
     * Languages get their own adapter because the list is nullable, unlike the three required
     * strings.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "languages")

    override fun toString(): String = buildString(25) {
            append("GeneratedJsonAdapter(").append("NPC").append(')') }

    override fun fromJson(reader: JsonReader): NPC? {
        // Each local stays null until its key is read, so a null left after the loop means the key
        // was absent.
        var npcId: String? = null
        var firstName: String? = null
        var avatarURL: String? = null
        var languages: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options, and its value is then skipped so
            // later keys still parse.
            when (reader.selectName(options)) {
                0 -> npcId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("npcId", "npcId", reader)
                1 -> firstName = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("firstName", "firstName", reader)
                2 -> avatarURL = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("avatarURL", "avatarURL", reader)
                // Unlike the other fields, an explicit JSON null or a missing key both leave
                // languages null without an error.
                3 -> languages = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing required keys are reported here, only after the whole object has been consumed.
        return NPC(
            npcId = npcId ?: throw Util.missingProperty("npcId", "npcId", reader),
            firstName = firstName ?: throw Util.missingProperty("firstName", "firstName", reader),
            avatarURL = avatarURL ?: throw Util.missingProperty("avatarURL", "avatarURL", reader),
            languages = languages
        )
    }

    override fun toJson(writer: JsonWriter, value_: NPC?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("npcId")
        stringAdapter.toJson(writer, value_.npcId)
        writer.name("firstName")
        stringAdapter.toJson(writer, value_.firstName)
        writer.name("avatarURL")
        stringAdapter.toJson(writer, value_.avatarURL)
        writer.name("languages")
        nullableListOfStringAdapter.toJson(writer, value_.languages)
        writer.endObject()
    }
}
