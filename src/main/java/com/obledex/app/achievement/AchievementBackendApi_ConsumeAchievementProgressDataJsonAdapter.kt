/*
 * Converts ConsumeAchievementProgressData to and from JSON with the keys userId, userSource and
 * progressIds. fromJson loops over the object's names and matches each against the options table.
 * It fills one local variable per known key, rejecting explicit nulls and skipping unknown keys.
 * After the object closes, it requires all three keys, because none of them has a default. toJson
 * writes the three keys in a fixed order.
 */
package com.obledex.app.achievement

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AchievementBackendApi_ConsumeAchievementProgressDataJsonAdapter(moshi: Moshi) : JsonAdapter<AchievementBackendApi.ConsumeAchievementProgressData>() {
    /**
     * The indices 0, 1 and 2 returned by selectName follow this order and must match the when
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "userSource", "progressIds")

    /**
     * A single String adapter serves both userId and userSource. The name given here is only used
     * as context in Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "userId")

    private val collectionOfStringAdapter: JsonAdapter<Collection<String>>
            = moshi.adapter(Types.newParameterizedType(Collection::class.java, String::class.java),
            emptySet(), "progressIds")

    override fun toString(): String = buildString(74) {
            append("GeneratedJsonAdapter(").append("AchievementBackendApi.ConsumeAchievementProgressData")
            append(')')
        }

    override fun fromJson(reader: JsonReader): AchievementBackendApi.ConsumeAchievementProgressData {
        var userId: String? = null
        var userSource: String? = null
        var progressIds: Collection<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "userId", reader)
                }
                1 -> {
                    // If a key appears twice, the later value replaces the earlier one, and this
                    // holds for each of the three fields.
                    userSource = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userSource", "userSource", reader)
                }
                2 -> {
                    progressIds = collectionOfStringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("progressIds", "progressIds", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each field is checked in turn, so an object missing several keys reports only userId,
        // the first one checked.
        return AchievementBackendApi.ConsumeAchievementProgressData(
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                userSource = userSource ?: throw Util.missingProperty("userSource", "userSource",
                        reader),
                progressIds = progressIds ?: throw Util.missingProperty("progressIds",
                        "progressIds", reader)
        )
    }

    /**
     * Throws on a null value, so callers must wrap this adapter in nullSafe() to write nullable
     * values.
     */
    override fun toJson(writer: JsonWriter, value_: AchievementBackendApi.ConsumeAchievementProgressData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("userSource")
        stringAdapter.toJson(writer, value_.userSource)
        writer.name("progressIds")
        collectionOfStringAdapter.toJson(writer, value_.progressIds)
        writer.endObject()
    }
}
