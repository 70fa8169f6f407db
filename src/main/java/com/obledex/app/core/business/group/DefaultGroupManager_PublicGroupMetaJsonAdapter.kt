/*
 * Reads and writes DefaultGroupManager.PublicGroupMeta as a JSON object with a required id and a
 * nullable language, skipping any other names.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [DefaultGroupManager.PublicGroupMeta].
 */
public class DefaultGroupManager_PublicGroupMetaJsonAdapter(moshi: Moshi) :
        JsonAdapter<DefaultGroupManager.PublicGroupMeta>() {
    /**
     * selectName returns 0 for id, 1 for language and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "language")

    public override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(").append("DefaultGroupManager.PublicGroupMeta")
                .append(')')
    }

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "language")

    public override fun fromJson(reader: JsonReader): DefaultGroupManager.PublicGroupMeta {
        var id: String? = null
        var language: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // id may be neither null nor absent. Either case throws a JsonDataException
                    // naming the property.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                // language accepts an explicit null and stays null when absent, so both read back
                // the same way.
                1 -> language = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Built only after the whole object has been read, so with duplicate names the later value
        // overwrites the earlier one.
        return DefaultGroupManager.PublicGroupMeta(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            language = language,
        )
    }

    public override
            fun toJson(writer: JsonWriter, value_: DefaultGroupManager.PublicGroupMeta?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.endObject()
    }
}
