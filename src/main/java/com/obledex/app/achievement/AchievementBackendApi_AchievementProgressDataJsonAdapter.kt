/*
 * Converts AchievementProgressData, a JSON object holding one required achievementProgress array,
 * read into a List through a list adapter from Moshi. Any other key is skipped.
 */
package com.obledex.app.achievement

import com.obledex.app.core.business.achievement.model.AchievementProgress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class AchievementBackendApi_AchievementProgressDataJsonAdapter(moshi: Moshi) :
  JsonAdapter<AchievementBackendApi.AchievementProgressData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("achievementProgress")

  private val listOfAchievementProgressAdapter: JsonAdapter<List<AchievementProgress>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AchievementProgress::class.java),
      emptySet(), "achievementProgress")

  override fun toString(): String = buildString(67) {
      append("GeneratedJsonAdapter(").append("AchievementBackendApi.AchievementProgressData").append(')') }

  override fun fromJson(reader: JsonReader): AchievementBackendApi.AchievementProgressData {
    var achievementProgress: List<AchievementProgress>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null fails at once. If the key repeats, the last value is kept.
        0 -> achievementProgress = listOfAchievementProgressAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("achievementProgress", "achievementProgress", reader)
      }
    }
    reader.endObject()
    // If the key never appeared, the variable is still null here and a missing-property error
    // names it.
    return AchievementBackendApi.AchievementProgressData(
        achievementProgress = achievementProgress ?: throw Util.missingProperty("achievementProgress",
            "achievementProgress", reader)
    )
  }

  /**
   * Writes exactly one field. A null value throws instead of producing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: AchievementBackendApi.AchievementProgressData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("achievementProgress")
    listOfAchievementProgressAdapter.toJson(writer, value_.achievementProgress)
    writer.endObject()
  }
}
