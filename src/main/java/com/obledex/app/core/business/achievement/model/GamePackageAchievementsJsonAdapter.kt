/*
 * Moshi adapter that converts GamePackageAchievements to and from a JSON object with five keys.
 * Reading matches each key against a fixed option list and decodes it with a delegate adapter that
 * Moshi supplies at construction. A bit mask records which of the two properties with defaults
 * were present. When both appear, the plain constructor is called; otherwise a default-argument
 * constructor, found by reflection once and then cached, fills in the missing defaults. Writing
 * emits all five keys in a fixed order.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class GamePackageAchievementsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GamePackageAchievements>() {
  /**
   * selectName returns positions in this list, so its order must match the numbered branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("localizations",
      "achievements", "progress", "achievementStartDate", "achievementCount")

  private val nullableListOfLocalizationsAdapter: JsonAdapter<List<GamePackageAchievements.Localizations>?>
      = moshi.adapter(Types.newParameterizedType(List::class.java,
      GamePackageAchievements.Localizations::class.java), emptySet(), "localizations")

  private val nullableListOfAchievementDescriptionAdapter: JsonAdapter<List<AchievementDescription>?>
      = moshi.adapter(Types.newParameterizedType(List::class.java,
      AchievementDescription::class.java), emptySet(), "achievements")

  private val nullableProgressDescriptionAdapter: JsonAdapter<ProgressDescription?> =
      moshi.adapter(ProgressDescription::class.java, emptySet(), "progress")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "achievementStartDate")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "achievementCount")

  /**
   * Filled after the first reflective lookup; volatile makes a stored constructor visible to other
   * threads.
   */
  @Volatile
  private var constructorRef: Constructor<GamePackageAchievements>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("GamePackageAchievements").append(')') }

  override fun fromJson(reader: JsonReader): GamePackageAchievements {
    var localizations: List<GamePackageAchievements.Localizations>? = null
    var achievements: List<AchievementDescription>? = null
    var progress: ProgressDescription? = null
    var achievementStartDate: Date? = null
    var achievementCount: Int? = null
    // Starts with every bit set, where a set bit means "use the default". Only bits 3 and 4 are
    // ever cleared, because only achievementStartDate and achievementCount have defaults.
    var mask: Int = -1

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName yields the option index, or -1 for a key not in the list, which is skipped
      // along with its value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // Properties without defaults simply stay null when their key is missing, so they need no
        // mask bit.
        0 -> localizations = nullableListOfLocalizationsAdapter.fromJson(reader)
        1 -> achievements = nullableListOfAchievementDescriptionAdapter.fromJson(reader)
        2 -> progress = nullableProgressDescriptionAdapter.fromJson(reader)
        3 -> {
          achievementStartDate = nullableDateAdapter.fromJson(reader)
          mask = mask and (1 shl 3).inv()
        }
        4 -> {
          achievementCount = nullableIntAdapter.fromJson(reader)
          mask = mask and (1 shl 4).inv()
        }
      }
    }
    reader.endObject()
    // Use fast constructor if possible
    if (mask == -25) {
      return GamePackageAchievements(
          localizations = localizations,
          achievements = achievements,
          progress = progress,
          achievementStartDate = achievementStartDate,
          achievementCount = achievementCount
      )
    }

    // For example, JSON that carries only achievementStartDate leaves the mask at -9 with bit 4
    // still set, so this path must supply the default for achievementCount.
    val localConstructor: Constructor<GamePackageAchievements> = this.constructorRef ?:
        GamePackageAchievements::class.java.getDeclaredConstructor(
          List::class.java,
          List::class.java,
          ProgressDescription::class.java,
          Date::class.java,
          Int::class.javaObjectType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

    // The mask is passed as a primitive int and the trailing marker as null, matching the
    // default-argument constructor's signature. That constructor substitutes defaults for every
    // set bit.
    return localConstructor.newInstance(
        localizations,
        achievements,
        progress,
        achievementStartDate,
        achievementCount,
        mask,
        null
    )
  }

  /**
   * A null value throws instead of writing JSON null; nullable output needs the nullSafe wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: GamePackageAchievements?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its property is null, and each nullable delegate adapter
    // handles writing the null value.
    writer.beginObject()
    writer.name("localizations")
    nullableListOfLocalizationsAdapter.toJson(writer, value_.localizations)
    writer.name("achievements")
    nullableListOfAchievementDescriptionAdapter.toJson(writer, value_.achievements)
    writer.name("progress")
    nullableProgressDescriptionAdapter.toJson(writer, value_.progress)
    writer.name("achievementStartDate")
    nullableDateAdapter.toJson(writer, value_.achievementStartDate)
    writer.name("achievementCount")
    nullableIntAdapter.toJson(writer, value_.achievementCount)
    writer.endObject()
  }
}
