/*
 * Converts AchievementBackendApi.AchievementMetricsData to and from a JSON object with one
 * "achievementMetrics" array. Each list element is handled by whatever adapter the supplied Moshi
 * resolves for AchievementMetrics. fromJson walks the object's keys, keeps the value of the known
 * key and skips all others, then builds the data class once the object is closed. toJson writes
 * the single field back. A null or absent list makes reading fail rather than default to an empty
 * list.
 */
package com.obledex.app.achievement

import com.obledex.app.core.business.achievement.model.AchievementMetrics
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class AchievementBackendApi_AchievementMetricsDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<com.obledex.app.achievement.AchievementBackendApi.AchievementMetricsData>() {
    /**
     * selectName returns 0 when a key matches "achievementMetrics" and -1 for any other key, which
     * drives the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("achievementMetrics")

    /**
     * Resolved once per adapter instance; the element type is passed explicitly because List's
     * type argument is erased at runtime.
     */
    private val listOfAchievementMetricsAdapter:
        JsonAdapter<List<AchievementMetrics>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AchievementMetrics::class.java),
            emptySet(),
            "achievementMetrics",
        )

    override fun toString(): String = buildString(66) {
        append("GeneratedJsonAdapter(")
            .append("AchievementBackendApi.AchievementMetricsData")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): com.obledex.app.achievement.AchievementBackendApi.AchievementMetricsData {
        var _reader = reader

        var achievementMetrics: List<AchievementMetrics>? = null

      _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws at once, naming the field and the reader path; if
                    // the key repeats, the last value wins.
                    achievementMetrics = listOfAchievementMetricsAdapter.fromJson(_reader)
                      ?: throw Util.unexpectedNull(
                          "achievementMetrics",
                          "achievementMetrics",
                          _reader,
                      )
                }
                -1 -> {
                    // Unknown name, skip it.
                  _reader.skipName()
                  _reader.skipValue()
                }
            }
        }
      _reader.endObject()
        // achievementMetrics is null here only when the key never appeared, so this reports a
        // missing property, not an unexpected null.
        return com.obledex.app.achievement.AchievementBackendApi.AchievementMetricsData(
            achievementMetrics = achievementMetrics ?: throw Util.missingProperty("achievementMetrics", "achievementMetrics", _reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: com.obledex.app.achievement.AchievementBackendApi.AchievementMetricsData?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("achievementMetrics")
        this.listOfAchievementMetricsAdapter.toJson(writer, value_.achievementMetrics)
        writer.endObject()
    }
}
