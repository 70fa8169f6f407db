/*
 * Converts RemoteUserApi.NPCsData to and from a JSON object with one required key, npcs, which
 * holds a list of NPC. Both directions hand the list itself to an adapter taken from the Moshi
 * instance passed in, so the JSON shape of each NPC is decided there. fromJson refuses a missing
 * or null list, and toJson refuses a null value.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.business.user.NPC
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemoteUserApi_NPCsDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteUserApi.NPCsData>() {
    /**
     * selectName in fromJson maps the key npcs to index 0 and any other key to -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("npcs")

    /**
     * This is resolved once, when the adapter is built. If Moshi has no adapter for List<NPC>, the
     * failure happens at construction rather than on the first parse.
     */
    private val listOfNPCAdapter: JsonAdapter<List<NPC>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, NPC::class.java), emptySet(),
            "npcs")

    /**
     * The capacity 44 is exactly the length of the text produced: 21 for the prefix, 22 for the
     * type name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("RemoteUserApi.NPCsData").append(')')
    }

    public override fun fromJson(reader: JsonReader): RemoteUserApi.NPCsData {
        var npcs0: List<NPC>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // npcs
                    val _v = listOfNPCAdapter.fromJson(reader)
                    // The property is non-null, so a JSON null here throws a JsonDataException
                    // that names npcs and the reader's current path.
                    if (_v == null) {
                        throw Util.unexpectedNull("npcs", "npcs", reader)
                    }
                    // If the npcs key appears twice, this overwrites the earlier list, so the last
                    // one wins.
                    npcs0 = _v
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // npcs0 can still be null at this point only if the key never appeared, and in that case a
        // missing-property error is thrown instead of an object being built.
        return RemoteUserApi.NPCsData(
            npcs = npcs0 ?: throw Util.missingProperty("npcs", "npcs", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: RemoteUserApi.NPCsData?): Unit {
        // A null value is refused here. Wrapping this adapter with nullSafe() handles null before
        // this method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("npcs")
        listOfNPCAdapter.toJson(writer, value_.npcs)
        writer.endObject()
    }
}
