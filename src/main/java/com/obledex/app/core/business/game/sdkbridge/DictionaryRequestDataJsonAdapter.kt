/*
 * Converts DictionaryRequestData to and from JSON with the keys language, words, options and
 * trackingId, each handled by an adapter fetched once from Moshi at construction. Decoding
 * collects values into nullable locals and rejects explicit nulls for words and trackingId as they
 * are read. After the object closes, it reports either of those two if it never appeared. The keys
 * language and options may be absent or null.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DictionaryRequestDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DictionaryRequestData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("language", "words", "options",
      "trackingId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "language")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "words")

  /**
   * The values are typed as Any, so Moshi's generic object adapter decodes them into maps, lists,
   * strings, booleans or doubles; for example, {"limit": 3} yields 3.0.
   */
  private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "options")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "trackingId")

  override fun toString(): String = "GeneratedJsonAdapter(DictionaryRequestData)"

  override fun fromJson(reader: JsonReader): DictionaryRequestData {
    var language: String? = null
    var words: List<String>? = null
    var options: Map<String, Any?>? = null
    var trackingId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The local options shadows the field of the same name, so this.options is needed to reach
      // the key table.
      when (reader.selectName(this.options)) {
        0 -> language = nullableStringAdapter.fromJson(reader)

        1 -> words = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("words", "words", reader)

        2 -> options = nullableMapOfStringNullableAnyAdapter.fromJson(reader)

        3 -> trackingId = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("trackingId", "trackingId", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DictionaryRequestData(
        language = language,
        words = words ?: throw Util.missingProperty("words", "words", reader),
        options = options,
        trackingId = trackingId ?: throw Util.missingProperty("trackingId", "trackingId", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: DictionaryRequestData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("language")
    nullableStringAdapter.toJson(writer, value_.language)
    writer.name("words")
    listOfStringAdapter.toJson(writer, value_.words)
    writer.name("options")
    // A null language or options is passed to its adapter like any other value, so both keys are
    // always named in the output.
    nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.options)
    writer.name("trackingId")
    longAdapter.toJson(writer, value_.trackingId)
    writer.endObject()
  }
}
