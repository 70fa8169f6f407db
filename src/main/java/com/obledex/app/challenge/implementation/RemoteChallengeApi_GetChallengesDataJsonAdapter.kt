/*
 * Converts GetChallengesData to and from a JSON object whose only recognised key is "selectors",
 * handing each list element to Moshi's adapter for ChallengeSelector. fromJson accepts keys in any
 * order and ignores unknown keys, but fails if selectors is absent or null. toJson writes exactly
 * that one key.
 */
package com.obledex.app.challenge.implementation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteChallengeApi_GetChallengesDataJsonAdapter(moshi: Moshi) :
  JsonAdapter<RemoteChallengeApi.GetChallengesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("selectors")

  /**
   * The parameterized List type lets Moshi build a list adapter that reads and writes each element
   * through the ChallengeSelector adapter.
   */
  private val listOfChallengeSelectorAdapter: JsonAdapter<List<RemoteChallengeApi.ChallengeSelector>>
      =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RemoteChallengeApi.ChallengeSelector::class.java), emptySet(), "selectors")

  /**
   * The capacity of 58 is the exact length: 21 characters of prefix, 36 for the class name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("RemoteChallengeApi.GetChallengesData")
      append(')')
      }

  @Suppress("unchecked_cast")
  public override fun fromJson(reader: JsonReader): RemoteChallengeApi.GetChallengesData {
    var selectors: List<RemoteChallengeApi.ChallengeSelector>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If "selectors" appears twice, the later value overwrites the earlier one. An explicit
        // JSON null throws here instead of being stored.
        0 -> selectors = listOfChallengeSelectorAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "selectors", "selectors", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName returns -1 without consuming an unknown name, so both the name and its
          // value must be skipped to leave the reader at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null here means the key never appeared, so it is reported as a missing property rather
    // than an unexpected null.
    return RemoteChallengeApi.GetChallengesData(
        selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChallengeApi.GetChallengesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("selectors")
    listOfChallengeSelectorAdapter.toJson(writer, value_.selectors)
    writer.endObject()
  }
}
