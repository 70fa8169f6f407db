/*
 * Converts GameJson.Localization to and from JSON with Moshi. fromJson reads fields in any order
 * into local variables, passing each value to a type-specific adapter that is fetched once when
 * the adapter is built. It also records in a bitmask which of the fields name through explainVideo
 * appeared. If all of them appeared, it calls the primary constructor directly; otherwise it
 * invokes a cached reflective constructor so absent parameters take their declared defaults.
 * toJson writes all ten properties in a fixed order.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GameJson_LocalizationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GameJson.Localization>() {
  /**
   * The position of each name is the index selectName returns, so the branches in fromJson must
   * keep this order: language is 0 and achievements is 9.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("language", "name", "description",
      "teasertext", "desktop", "exceptionalWinnerSlogans", "winnerSlogans", "loserSlogans",
      "explainVideo", "achievements")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "language")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "exceptionalWinnerSlogans")

  private val nullableListOfLocalizationAdapter: JsonAdapter<List<GamePackageAchievements.Localization>?>
      = moshi.adapter(Types.newParameterizedType(List::class.java,
      GamePackageAchievements.Localization::class.java), emptySet(), "achievements")

  @Volatile
  private var constructorRef: Constructor<GameJson.Localization>? = null

  /**
   * Capacity 43 is the exact result length: 21 characters of prefix, 21 of class name and the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("GameJson.Localization").append(')') }

  override fun fromJson(reader: JsonReader): GameJson.Localization {
    var language: String? = null
    var name: String? = null
    var description: String? = null
    var teasertext: String? = null
    var desktop: String? = null
    var exceptionalWinnerSlogans: List<String>? = null
    var winnerSlogans: List<String>? = null
    var loserSlogans: List<String>? = null
    var explainVideo: String? = null
    var achievements: List<GamePackageAchievements.Localization>? = null
    // The mask starts with every bit set, and bit i is cleared when options index i is read, for
    // indices 1 to 8 only; a bit left set tells the defaults constructor to use that parameter's
    // default.
    var mask: Int = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown names and their values, nested objects or arrays included, are skipped so
          // extra fields never fail parsing.
          reader.skipName()
          reader.skipValue()
        }

        // An explicit JSON null for language fails here, while a missing language is only detected
        // after the whole object is read.
        0 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
            "language", reader)

        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value was null, so an explicit null replaces the
          // default instead of counting as absent.
          mask = mask and (1 shl 1).inv()
        }

        2 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 2).inv()
        }

        3 -> {
          teasertext = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 3).inv()
        }

        4 -> {
          desktop = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 4).inv()
        }

        5 -> {
          exceptionalWinnerSlogans = nullableListOfStringAdapter.fromJson(reader)
          mask = mask and (1 shl 5).inv()
        }

        6 -> {
          winnerSlogans = nullableListOfStringAdapter.fromJson(reader)
          mask = mask and (1 shl 6).inv()
        }

        7 -> {
          loserSlogans = nullableListOfStringAdapter.fromJson(reader)
          mask = mask and (1 shl 7).inv()
        }

        8 -> {
          explainVideo = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 8).inv()
        }

        9 -> achievements = nullableListOfLocalizationAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // 0b111111110.inv() has only bits 1 to 8 clear. For example, an object holding only language
    // and name leaves the mask at -3 with bits 2 to 8 still set, so this test fails and the
    // reflective path runs.
    if (mask == 0b111111110.inv().toInt()) {
      return GameJson.Localization(
        language = language ?: throw Util.missingProperty("language", "language", reader),
        name = name,
        description = description,
        teasertext = teasertext,
        desktop = desktop,
        exceptionalWinnerSlogans = exceptionalWinnerSlogans,
        winnerSlogans = winnerSlogans,
        loserSlogans = loserSlogans,
        explainVideo = explainVideo,
        achievements = achievements,
      )
    } else {
      // The parameter types must match the ten properties, followed by the Int mask and the marker
      // class Kotlin appends to a constructor with default arguments, or the lookup throws
      // NoSuchMethodException.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GameJson.Localization> = this.constructorRef ?:
          GameJson.Localization::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          List::class.java, List::class.java, List::class.java, String::class.java, List::class.java,
          Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          language ?: throw Util.missingProperty("language", "language", reader),
          name,
          description,
          teasertext,
          desktop,
          exceptionalWinnerSlogans,
          winnerSlogans,
          loserSlogans,
          explainVideo,
          achievements,
          mask,
          /* DefaultConstructorMarker */ null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GameJson.Localization?): Unit {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      // Every property is written, nulls included, through the same adapters used for reading;
      // whether null pairs reach the output depends on the writer's serializeNulls setting.
      writer.beginObject()
      writer.name("language")
      stringAdapter.toJson(writer, value_.language)
      writer.name("name")
      nullableStringAdapter.toJson(writer, value_.name)
      writer.name("description")
      nullableStringAdapter.toJson(writer, value_.description)
      writer.name("teasertext")
      nullableStringAdapter.toJson(writer, value_.teasertext)
      writer.name("desktop")
      nullableStringAdapter.toJson(writer, value_.desktop)
      writer.name("exceptionalWinnerSlogans")
      nullableListOfStringAdapter.toJson(writer, value_.exceptionalWinnerSlogans)
      writer.name("winnerSlogans")
      nullableListOfStringAdapter.toJson(writer, value_.winnerSlogans)
      writer.name("loserSlogans")
      nullableListOfStringAdapter.toJson(writer, value_.loserSlogans)
      writer.name("explainVideo")
      nullableStringAdapter.toJson(writer, value_.explainVideo)
      writer.name("achievements")
      nullableListOfLocalizationAdapter.toJson(writer, value_.achievements)
      writer.endObject()
  }
}
