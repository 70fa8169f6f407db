/*
 * Converts SelectEmojiViewModel.UsedEmoji to and from a JSON object with "emoji" and "count" keys.
 * Reading matches keys by index, rejects null values and a missing emoji, and leaves count to the
 * constructor default when absent. Writing always emits both keys.
 */
package com.obledex.app.chat.emojis.viewmodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SelectEmojiViewModel_UsedEmojiJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SelectEmojiViewModel.UsedEmoji>() {
  /**
   * The order of these names sets the indices selectName returns: 0 for emoji and 1 for count.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("emoji", "count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "emoji")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "count")

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("SelectEmojiViewModel.UsedEmoji").append(')') }

  @Suppress("UNUSED_ANONYMOUS_PARAMETER")
  override fun fromJson(reader: JsonReader): SelectEmojiViewModel.UsedEmoji {
    var emoji: String? = null
    var count: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Any key not in options gives -1.
      when (reader.selectName(options)) {
        0 -> {
          emoji =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("emoji", "emoji", reader)
        }
        1 -> {
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // For example, {"emoji":"x","extra":1} skips "extra" and builds UsedEmoji("x") with the
          // default count.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // A missing emoji key throws an error that carries the reader's JSON path.
    emoji ?: throw Util.missingProperty("emoji", "emoji", reader)
    // There are two constructor calls so that an absent count falls back to the constructor's
    // default.
    return if (count != null) {
        SelectEmojiViewModel.UsedEmoji(emoji, count = count)
    } else {
        SelectEmojiViewModel.UsedEmoji(
    emoji = emoji)
    }
  }

  override fun toJson(writer: JsonWriter, value_: SelectEmojiViewModel.UsedEmoji?) {
    // A null value is rejected here; callers that need to write nulls must wrap the adapter with
    // nullSafe().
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
