/*
 * Maps ScoringProgressData to a JSON object holding a progress array and back. The list adapter
 * that Moshi resolves for ScoringProgress does the per-element work. fromJson skips names other
 * than progress and throws if progress is missing or null. toJson throws on a null value and
 * otherwise always writes the progress key.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteScoringApi_ScoringProgressDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteScoringApi.ScoringProgressData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("progress")

  /**
   * Resolved once when the adapter is built and reused on every read and write.
   */
  private val listOfScoringProgressAdapter: JsonAdapter<List<ScoringProgress>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ScoringProgress::class.java),
      emptySet(), "progress")

  /**
   * 58 = 20 + 1 + 36 + 1, the length of the text appended below.
   */
  public override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter")
      append('(').append("RemoteScoringApi.ScoringProgressData").append(')')
    }

  public override fun fromJson(reader: JsonReader): RemoteScoringApi.ScoringProgressData {
    var progress: List<ScoringProgress>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> progress = listOfScoringProgressAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("progress", "progress", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteScoringApi.ScoringProgressData(
      progress = progress ?: throw Util.missingProperty("progress", "progress", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteScoringApi.ScoringProgressData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("progress")
    listOfScoringProgressAdapter.toJson(writer, value_.progress)
    writer.endObject()
  }
}
