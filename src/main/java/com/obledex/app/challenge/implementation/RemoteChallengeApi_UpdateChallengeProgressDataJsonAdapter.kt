/*
 * Converts UpdateChallengeProgressData to and from a JSON object with two required keys:
 * "challengeId", a string, and "action", which is delegated to Moshi's adapter for
 * ChallengeProgressUpdateAction. fromJson fills two nullable locals while scanning keys in any
 * order, skipping unknown ones. It builds the object only when both keys were seen with non-null
 * values. toJson always writes challengeId before action.
 */
package com.obledex.app.challenge.implementation

import com.obledex.app.core.business.challenge.ChallengeProgressUpdateAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteChallengeApi_UpdateChallengeProgressDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteChallengeApi.UpdateChallengeProgressData>() {
  /**
   * Option order sets the indices: selectName returns 0 for "challengeId" and 1 for "action",
   * which matches the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("challengeId", "action")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "challengeId")

  private val challengeProgressUpdateActionAdapter:
      JsonAdapter<ChallengeProgressUpdateAction> = moshi.adapter(ChallengeProgressUpdateAction::class.java,
      emptySet(), "action")

  /**
   * 68 is the exact length: 21 characters of prefix, 46 for the class name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(68) {
      append("GeneratedJsonAdapter(").append("RemoteChallengeApi.UpdateChallengeProgressData")
      append(')')
      }

  @Suppress("unchecked_cast")
  public override
      fun fromJson(reader: JsonReader): RemoteChallengeApi.UpdateChallengeProgressData {
    var challengeId: String? = null
    var action: ChallengeProgressUpdateAction? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Duplicate keys keep the last value, and an explicit JSON null for either key throws at
        // once.
        0 -> challengeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("challengeId",
            "challengeId", reader)
        1 -> action = challengeProgressUpdateActionAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("action", "action", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown names are left unconsumed by selectName, so both the name and its whole value
          // are skipped.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so when both keys are missing the error names challengeId.
    return RemoteChallengeApi.UpdateChallengeProgressData(
        challengeId = challengeId ?: throw Util.missingProperty("challengeId", "challengeId",
            reader),
        action = action ?: throw Util.missingProperty("action", "action", reader)
    )
  }

  public override
      fun toJson(writer: JsonWriter, value_: RemoteChallengeApi.UpdateChallengeProgressData?) {
    // A null top-level value is refused; callers that need null output must wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("challengeId")
    stringAdapter.toJson(writer, value_.challengeId)
    writer.name("action")
    challengeProgressUpdateActionAdapter.toJson(writer, value_.action)
    writer.endObject()
  }
}
