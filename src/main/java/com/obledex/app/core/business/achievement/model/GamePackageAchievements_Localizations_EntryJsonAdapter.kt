/*
 * Reads and writes Entry values with two required fields, name and titles, and three optional
 * ones, rewards, explanation and items. While reading, a bit mask records which optional keys
 * appeared. If all three appeared, the primary constructor is called; otherwise a cached
 * reflective constructor receives the mask, so that absent parameters take their defaults. Writing
 * emits all five keys in a fixed order.
 */
package com.obledex.app.core.business.achievement.model

import com.obledex.app.core.business.achievement.model.GamePackageAchievements.Localizations.Entry
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GamePackageAchievements_Localizations_EntryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Entry>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name",
      "titles",
      "rewards",
      "explanation",
      "items")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * titles and rewards have the same List<String> type but differ in null handling: this adapter
   * rejects a JSON null, while the nullable adapter below serves both rewards and items.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "titles")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "rewards")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "explanation")

  @Volatile
  private var constructorRef: Constructor<Entry>? = null

  public override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("GamePackageAchievements.Localizations.Entry").append(')') }

  public override fun fromJson(reader: JsonReader): Entry {
    var name: String? = null
    var titles: List<String>? = null
    var rewards: List<String>? = null
    var explanation: String? = null
    var items: List<String>? = null

    // Starts with every bit set. Bits 2, 3 and 4 match the parameter positions of rewards,
    // explanation and items, and each is cleared when its key is read, even if the value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        1 -> {
          titles = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titles",
              "titles", reader)
        }
        2 -> {
          rewards = nullableListOfStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 2).inv()
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          explanation = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 3).inv()
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          items = nullableListOfStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 4).inv()
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe3 is -1 with bits 2, 3 and 4 cleared, meaning all three optional keys were present.
    // Example: if only rewards was read, mask0 is 0xfffffffb, so the reflective path runs with
    // bits 3 and 4 still set, and explanation and items take defaults.
    if (mask0 == 0xffffffe3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Entry(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          titles = titles ?: throw Util.missingProperty("titles", "titles", reader),
          rewards = rewards,
          explanation = explanation,
          items = items
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Entry> = this.constructorRef ?:
          Entry::class.java.getDeclaredConstructor(String::class.java, List::class.java,
          List::class.java, String::class.java, List::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the signature looked up above: the five fields, then the mask, then null
      // for the marker parameter. Required fields are still checked here, so a missing name or
      // titles fails the same way on both paths.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          titles ?: throw Util.missingProperty("titles", "titles", reader),
          rewards,
          explanation,
          items,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: Entry?) {
      if (value_ == null) { throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
      writer.beginObject()
      writer.name("name")
      stringAdapter.toJson(writer, value_.name)
      writer.name("titles")
      listOfStringAdapter.toJson(writer, value_.titles)
      writer.name("rewards")
      nullableListOfStringAdapter.toJson(writer, value_.rewards)
      writer.name("explanation")
      nullableStringAdapter.toJson(writer, value_.explanation)
      writer.name("items")
      nullableListOfStringAdapter.toJson(writer, value_.items)
      writer.endObject()
  }
}
