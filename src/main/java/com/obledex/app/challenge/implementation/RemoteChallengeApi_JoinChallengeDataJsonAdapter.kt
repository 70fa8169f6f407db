/*
 * Converts JoinChallengeData to and from a JSON object that holds a single string under
 * "challengeId". Reading accepts keys in any order, skips unknown keys and rejects a null or
 * absent challengeId. Writing emits only that key.
 */
package com.obledex.app.challenge.implementation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteChallengeApi_JoinChallengeDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteChallengeApi.JoinChallengeData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("challengeId")

  /**
   * The String adapter is looked up once, at construction, and then reused by every fromJson and
   * toJson call.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "challengeId")

  /**
   * 58 is the exact length: 21 characters of prefix, 36 for the class name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("RemoteChallengeApi.JoinChallengeData")
      append(')')
      }

  @Suppress("unchecked_cast")
  public override fun fromJson(reader: JsonReader): RemoteChallengeApi.JoinChallengeData {
    var challengeId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated "challengeId" key overwrites the earlier value, so the last one wins. An
        // explicit JSON null throws immediately.
        0 -> challengeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("challengeId",
            "challengeId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The unmatched name is not consumed by selectName, so skipping both name and value
          // keeps the loop aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching here with null means the key was never seen, which is reported as a missing
    // property.
    return RemoteChallengeApi.JoinChallengeData(
        challengeId = challengeId ?: throw Util.missingProperty("challengeId", "challengeId",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChallengeApi.JoinChallengeData?) {
    // A null top-level value is refused; callers that need null output must wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("challengeId")
    stringAdapter.toJson(writer, value_.challengeId)
    writer.endObject()
  }
}
