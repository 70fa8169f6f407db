/*
 * Converts UserJoinedChallengeData to and from a JSON object with one required key,
 * "challengeProgress". The nested value under that key is read and written entirely by Moshi's
 * adapter for ChallengeProgress. Unknown keys are skipped on read, and a null or missing
 * challengeProgress stops parsing with an exception.
 */
package com.obledex.app.challenge.implementation

import com.obledex.app.core.business.challenge.ChallengeProgress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteChallengeApi_UserJoinedChallengeDataJsonAdapter(moshi: Moshi) :
  JsonAdapter<RemoteChallengeApi.UserJoinedChallengeData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("challengeProgress")

  /**
   * Resolved once at construction. Any rules for the nested object belong to this delegate, not to
   * this class.
   */
  private val challengeProgressAdapter: JsonAdapter<ChallengeProgress> =
      moshi.adapter(ChallengeProgress::class.java, emptySet(), "challengeProgress")

  /**
   * 64 is the exact length: 21 characters of prefix, 42 for the class name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(64) {
      append("GeneratedJsonAdapter(").append("RemoteChallengeApi.UserJoinedChallengeData")
      append(')')
      }

  @Suppress("unchecked_cast")
  public override fun fromJson(reader: JsonReader): RemoteChallengeApi.UserJoinedChallengeData {
    var challengeProgress: ChallengeProgress? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The delegate consumes the whole nested value. A repeated key replaces the earlier
        // result, and an explicit JSON null throws.
        0 -> challengeProgress = challengeProgressAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("challengeProgress", "challengeProgress", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name in place, so the name and its value are both
          // skipped before the next iteration.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null here means the key never appeared, so it is reported as a missing property.
    return RemoteChallengeApi.UserJoinedChallengeData(
        challengeProgress = challengeProgress ?: throw Util.missingProperty("challengeProgress",
            "challengeProgress", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChallengeApi.UserJoinedChallengeData?) {
    // A null top-level value is refused; callers that need null output must wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("challengeProgress")
    challengeProgressAdapter.toJson(writer, value_.challengeProgress)
    writer.endObject()
  }
}
