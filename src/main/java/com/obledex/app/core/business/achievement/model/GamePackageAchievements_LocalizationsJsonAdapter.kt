/*
 * Converts JSON objects with a required "language" string and an optional "achievements" list into
 * Localizations values and back. Reading matches each key through a prebuilt options table, hands
 * the value to a Moshi adapter obtained once in the constructor, and skips unknown keys; writing
 * emits both keys in a fixed order.
 */
package com.obledex.app.core.business.achievement.model

import com.obledex.app.core.business.achievement.model.GamePackageAchievements.Localizations
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GamePackageAchievements_LocalizationsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Localizations>() {
  /**
   * The order here is what selectName returns, so it must line up with the when branches in
   * fromJson: 0 is language and 1 is achievements.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("language",
      "achievements")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "language")

  private val nullableListOfEntryAdapter: JsonAdapter<List<Localizations.Entry>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Localizations.Entry::class.java),
      emptySet(), "achievements")

  /**
   * Capacity 59 is the exact length of the result: 21 for the prefix, 37 for the type name and 1
   * for the closing parenthesis.
   */
  public override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("GamePackageAchievements.Localizations").append(')') }

  public override fun fromJson(reader: JsonReader): Localizations {
    var language: String? = null
    var achievements: List<Localizations.Entry>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
            "language", reader)
        1 -> achievements = nullableListOfEntryAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Localizations(
        language = language ?: throw Util.missingProperty("language", "language", reader),
        achievements = achievements
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Localizations?) {
      if (value_ == null) { throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
      writer.beginObject()
      writer.name("language")
      stringAdapter.toJson(writer, value_.language)
      writer.name("achievements")
      nullableListOfEntryAdapter.toJson(writer, value_.achievements)
      writer.endObject()
  }
}
