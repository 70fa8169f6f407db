/*
 * Converts UsedEmoji to and from a JSON object with the keys "emoji" and "count". fromJson reads
 * the object once. It requires a non-null "emoji" and records in a bit mask whether "count" was
 * seen. If "count" was seen it calls the primary constructor; otherwise it calls a reflected
 * defaults constructor, cached in a field, which supplies the default count.
 */
package com.obledex.app.chat.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UsedEmojiJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UsedEmoji>() {
  /**
   * selectName returns an index into this list, 0 for "emoji" and 1 for "count", and the branches
   * below match those indices.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("emoji", "count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "emoji")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "count")

  @Volatile
  private var constructorRef: Constructor<UsedEmoji>? = null

  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("UsedEmoji").append(')') }

  public override fun fromJson(reader: JsonReader): UsedEmoji {
    var emoji: String? = null
    // This 0 is a placeholder: when "count" is missing it is passed to the defaults constructor,
    // whose mask marks it to be replaced by the default.
    var count: Int? = 0
    // All bits set means every defaultable parameter is unset, and clearing bit 1 (value 2)
    // records that "count" was read; e.g. {"emoji":"x","count":3} ends at 0xfffffffd, while
    // {"emoji":"x"} stays -1.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> emoji = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("emoji", "emoji",
            reader)
        1 -> {
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown keys are skipped, so extra fields do not fail parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffd.toInt()) {
      return UsedEmoji(
          emoji = emoji ?: throw Util.missingProperty("emoji", "emoji", reader),
          count = count as Int
      )
    } else {
      // "count" was absent, so let the synthetic defaults constructor fill it in
      @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
      val localConstructor: Constructor<UsedEmoji> = this.constructorRef ?:
          UsedEmoji::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Concurrent first calls may each look up the constructor, and the last write is the one
          // kept.
          this.constructorRef = it }
      return localConstructor.newInstance(
          emoji ?: throw Util.missingProperty("emoji", "emoji", reader),
          count,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: UsedEmoji?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("emoji")
    stringAdapter.toJson(writer, value_.emoji)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
