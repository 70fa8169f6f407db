/*
 * Turns ScoringsData into a JSON object with a scorings array and back, using Moshi's adapter for
 * List<Scoring> on the elements. Unknown keys are skipped while reading. A null or absent scorings
 * value raises an exception, and so does a null value given to toJson.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteScoringApi_ScoringsDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteScoringApi.ScoringsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("scorings")

  private val listOfScoringAdapter: JsonAdapter<List<Scoring>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Scoring::class.java), emptySet(), "scorings")

  /**
   * 51 is the length of the text appended below: 20 + 1 + 29 + 1.
   */
  public override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter")
      append('(').append("RemoteScoringApi.ScoringsData").append(')')
    }

  public override fun fromJson(reader: JsonReader): RemoteScoringApi.ScoringsData {
    var scorings: List<Scoring>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // selectName returns 0 only for the scorings key, so this branch is the only one that sets
        // the result.
        0 -> scorings = listOfScoringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("scorings", "scorings", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteScoringApi.ScoringsData(
      scorings = scorings ?: throw Util.missingProperty("scorings", "scorings", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteScoringApi.ScoringsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The key is written even when the list is empty, which gives "scorings": [].
    writer.name("scorings")
    listOfScoringAdapter.toJson(writer, value_.scorings)
    writer.endObject()
  }
}
