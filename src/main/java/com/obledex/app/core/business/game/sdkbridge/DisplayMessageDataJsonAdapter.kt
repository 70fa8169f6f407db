/*
 * Reads and writes DisplayMessageData as a JSON object with four optional keys. fromJson records
 * in a bitmask which keys were present. If all four appeared, it calls the public constructor
 * directly. Otherwise it calls the synthetic defaults constructor through reflection, so the
 * absent fields take their declared defaults. That reflective constructor is looked up once and
 * cached in a volatile field that all calls share.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DisplayMessageDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DisplayMessageData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text", "template", "variables",
      "level")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "text")

  private val nullableListOfMapOfStringAnyAdapter: JsonAdapter<List<Map<String, Any>>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)), emptySet(),
      "variables")

  /**
   * Volatile so that a constructor cached by one thread is seen by the others; if two threads
   * race, both may look it up, which only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<DisplayMessageData>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("DisplayMessageData").append(')') }

  override fun fromJson(reader: JsonReader): DisplayMessageData {
    var text: String? = null
    var template: String? = null
    var variables: List<Map<String, Any>>? = null
    var level: String? = null
    // Starts with all bits set, and each key read clears its own bit: text 1, template 2,
    // variables 4, level 8. The bits still set tell the defaults constructor which parameters to
    // fill from their defaults. For example, input with only text and level gives -1 and ~1 and
    // ~8, which leaves bits 2 and 4 set for template and variables.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            text = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
            template = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
            variables = nullableListOfMapOfStringAnyAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
            level = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All four low bits are cleared only when every key was present, so no defaults are needed and
    // reflection is skipped.
    if (mask0 == 0x0000000f.inv()) {
      return DisplayMessageData(
          text = text,
          template = template,
          variables = variables,
          level = level
      )
    }
    @Suppress("UNCHECKED_CAST") var constructorRef = this.constructorRef
    if (constructorRef == null) {
      constructorRef =
          DisplayMessageData::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          List::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      )
      this.constructorRef = constructorRef
    }
    // The trailing null fills the marker parameter that identifies the synthetic defaults
    // constructor.
    return constructorRef.newInstance(
        text,
        template,
        variables,
        level,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: DisplayMessageData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    nullableStringAdapter.toJson(writer, value_.text)
    writer.name("template")
    nullableStringAdapter.toJson(writer, value_.template)
    writer.name("variables")
    nullableListOfMapOfStringAnyAdapter.toJson(writer, value_.variables)
    writer.name("level")
    nullableStringAdapter.toJson(writer, value_.level)
    writer.endObject()
  }
}
