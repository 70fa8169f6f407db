/*
 * Converts AchievementBackendApi.AchievementMetricsQuery to and from a flat JSON object of three
 * strings (userSource, origin, name) and one integer (level). fromJson stores each known key in a
 * nullable local as it appears and skips unknown keys. Only after endObject does it check that all
 * four arrived. toJson writes them back in the fixed order userSource, origin, name, level,
 * whatever order the input used. The three string fields share one String adapter.
 */
package com.obledex.app.achievement

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class AchievementBackendApi_AchievementMetricsQueryJsonAdapter(moshi: Moshi) :
    JsonAdapter<com.obledex.app.achievement.AchievementBackendApi.AchievementMetricsQuery>() {
    /**
     * Order matters: selectName returns 0 to 3 by position in this list, and the when branches in
     * fromJson rely on those indexes, so reordering one side alone routes values into the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userSource",
            "origin",
            "name",
            "level")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "userSource")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "level")

    override fun toString(): String = buildString(67) {
        append("GeneratedJsonAdapter(")
            .append("AchievementBackendApi.AchievementMetricsQuery")
            .append(')')
    }

    override
    fun fromJson(reader: JsonReader): com.obledex.app.achievement.AchievementBackendApi.AchievementMetricsQuery {
        var _reader = reader

        var userSource: String? = null
        var origin: String? = null
        var name: String? = null
        var level: Int? = null

      _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                0 -> {
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    userSource = stringAdapter.fromJson(_reader) ?: throw
                            Util.unexpectedNull("userSource", "userSource", _reader)
                }

                1 -> {
                    origin = stringAdapter.fromJson(_reader) ?: throw
                            Util.unexpectedNull("origin", "origin", _reader)
                }

                2 -> {
                    name = stringAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("name",
                            "name",
                            _reader)
                }

                // For example, {"level":null} throws unexpectedNull here at once, while an object
                // lacking "level" entirely only fails later with missingProperty.
                3 -> {
                    level = intAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("level",
                            "level",
                            _reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                  _reader.skipName()
                  _reader.skipValue()
                }
            }
        }
      _reader.endObject()
        // The missing-property checks run in argument order, so when several keys are absent, the
        // first one in that order (userSource before origin, and so on) is the one reported.
        return com.obledex.app.achievement.AchievementBackendApi.AchievementMetricsQuery(
                userSource = userSource ?: throw Util.missingProperty("userSource", "userSource",
                _reader),
                origin = origin ?: throw Util.missingProperty("origin", "origin", _reader),
                name = name ?: throw Util.missingProperty("name", "name", _reader),
                level = level ?: throw Util.missingProperty("level", "level", _reader),
                )
    }

    override
    fun toJson(writer: JsonWriter,
            value_: com.obledex.app.achievement.AchievementBackendApi.AchievementMetricsQuery?) {
        // A null value is rejected rather than written as JSON null; callers that need that must
        // wrap the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userSource")
        this.stringAdapter.toJson(writer, value_.userSource)
        writer.name("origin")
        this.stringAdapter.toJson(writer, value_.origin)
        writer.name("name")
        this.stringAdapter.toJson(writer, value_.name)
        writer.name("level")
        this.intAdapter.toJson(writer, value_.level)
        writer.endObject()
    }
}
