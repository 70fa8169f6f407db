/*
 * Converts AchievementProgressConsumedData to and from a JSON object with two required arrays,
 * achievements and achievementProgress. The element conversion for each array is handled by
 * adapters taken from the given Moshi instance. fromJson reads the keys in any order into local
 * variables, skips unknown names, and builds the object only after the closing brace. toJson
 * writes both keys in a fixed order.
 */
package com.obledex.app.achievement

import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.AchievementProgress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class AchievementBackendApi_AchievementProgressConsumedDataJsonAdapter(moshi: Moshi) :
  JsonAdapter<AchievementBackendApi.AchievementProgressConsumedData>() {
  /**
   * The order here fixes what selectName returns: 0 for achievements, 1 for achievementProgress,
   * and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("achievements",
      "achievementProgress")

  private val collectionOfAchievementAdapter: JsonAdapter<Collection<Achievement>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, Achievement::class.java),
      emptySet(), "achievements")

  private val collectionOfAchievementProgressAdapter: JsonAdapter<Collection<AchievementProgress>>
      = moshi.adapter(Types.newParameterizedType(Collection::class.java,
      AchievementProgress::class.java), emptySet(), "achievementProgress")

  /**
   * The capacity of 75 is the exact label length: a 21-character prefix, the 53-character type
   * name and one closing parenthesis.
   */
  override fun toString(): String = buildString(75) {
      append("GeneratedJsonAdapter(").append("AchievementBackendApi.AchievementProgressConsumedData").append(')') }

  override fun fromJson(reader: JsonReader): AchievementBackendApi.AchievementProgressConsumedData
      {
    var achievements: Collection<Achievement>? = null
    var achievementProgress: Collection<AchievementProgress>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null is rejected here with a JsonDataException, while an absent key is
        // caught after the loop. A repeated key overwrites the earlier value.
        0 -> achievements = collectionOfAchievementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("achievements",
            "achievements", reader)
        1 -> achievementProgress = collectionOfAchievementProgressAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("achievementProgress", "achievementProgress", reader)
      }
    }
    reader.endObject()
    // Both fields are required, so the object is built only if both keys appeared. Otherwise the
    // missing one is reported by name together with the reader's path.
    return AchievementBackendApi.AchievementProgressConsumedData(
        achievements = achievements ?: throw Util.missingProperty("achievements", "achievements", reader),
        achievementProgress = achievementProgress ?: throw Util.missingProperty("achievementProgress",
            "achievementProgress", reader)
    )
  }

  /**
   * A null value is refused instead of being written as JSON null. Callers who need null output
   * must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: AchievementBackendApi.AchievementProgressConsumedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("achievements")
    collectionOfAchievementAdapter.toJson(writer, value_.achievements)
    writer.name("achievementProgress")
    collectionOfAchievementProgressAdapter.toJson(writer, value_.achievementProgress)
    writer.endObject()
  }
}
