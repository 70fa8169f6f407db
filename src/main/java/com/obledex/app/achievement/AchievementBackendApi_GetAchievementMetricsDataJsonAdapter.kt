/*
 * Converts AchievementBackendApi.GetAchievementMetricsData, a wrapper around a "queries" list, to
 * and from JSON. The list adapter comes from Moshi for List<AchievementMetricsQuery>, so each
 * element is read and written by whatever adapter Moshi provides for that query type. The object
 * must contain a non-null "queries" array. An empty array is accepted and yields an empty list.
 */
package com.obledex.app.achievement

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class AchievementBackendApi_GetAchievementMetricsDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<com.obledex.app.achievement.AchievementBackendApi.GetAchievementMetricsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("queries")

    /**
     * Resolved once at construction, with the element type given explicitly so that Moshi knows
     * what each list entry holds.
     */
    private val listOfAchievementMetricsQueryAdapter:
        JsonAdapter<List<com.obledex.app.achievement.AchievementBackendApi.AchievementMetricsQuery>>
            =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    com.obledex.app.achievement.AchievementBackendApi.AchievementMetricsQuery::class.java),
                    emptySet(), "queries")

    override fun toString(): String = buildString(69) {
        append("GeneratedJsonAdapter(")
            .append("AchievementBackendApi.GetAchievementMetricsData")
            .append(')')
    }

    override
    fun fromJson(reader: JsonReader): com.obledex.app.achievement.AchievementBackendApi.GetAchievementMetricsData {
        var _reader = reader

        var queries: List<com.obledex.app.achievement.AchievementBackendApi.AchievementMetricsQuery>? =
                null

      _reader.beginObject()
        while (_reader.hasNext()) {
            // Index 0 is "queries"; any other key gets -1, and its whole value, nested or not, is
            // skipped.
            when (_reader.selectName(options)) {
                0 -> {
                    queries = listOfAchievementMetricsQueryAdapter.fromJson(_reader) ?: throw
                            Util.unexpectedNull("queries", "queries", _reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                  _reader.skipName()
                  _reader.skipValue()
                }
            }
        }
      _reader.endObject()
        // For example, {} throws missingProperty for "queries", while {"queries":null} has already
        // thrown unexpectedNull inside the loop.
        return com.obledex.app.achievement.AchievementBackendApi.GetAchievementMetricsData(
                queries = queries ?: throw Util.missingProperty("queries", "queries", _reader), )
    }

    override
    fun toJson(writer: JsonWriter,
            value_: com.obledex.app.achievement.AchievementBackendApi.GetAchievementMetricsData?) {
        // Writing null directly is refused; the message points to nullSafe() for nullable writes.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("queries")
        this.listOfAchievementMetricsQueryAdapter.toJson(writer, value_.queries)
        writer.endObject()
    }
}
