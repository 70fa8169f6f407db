/*
 * Reads and writes IncomingPlayer as a JSON object with a required name string and an optional
 * aiLevel integer, each through its own Moshi adapter. Unknown keys are skipped.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class IncomingPlayerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IncomingPlayer>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "aiLevel")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    /**
     * The boxed Int type gives a nullable adapter, so aiLevel may be JSON null or absent, and both
     * become null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "aiLevel")

    /**
     * Capacity 36 matches the built text's length (21 + 14 + 1).
     */
    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("IncomingPlayer").append(')')
        }

    override fun fromJson(reader: JsonReader): IncomingPlayer {
        var name: String? = null
        var aiLevel: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                }
                // Unlike name, there is no null check here: a JSON null simply leaves aiLevel
                // null.
                1 -> aiLevel = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Only name is required, so {"name":"A"} yields IncomingPlayer("A", null).
        return IncomingPlayer(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            aiLevel = aiLevel
        )
    }

    override fun toJson(writer: JsonWriter, value_: IncomingPlayer?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("aiLevel")
        // A null aiLevel goes through the nullable adapter; whether its key appears depends on the
        // writer's serializeNulls setting.
        nullableIntAdapter.toJson(writer, value_.aiLevel)
        writer.endObject()
    }
}
