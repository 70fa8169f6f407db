/*
 * Reads and writes a vote action as a JSON object with "type" and "packageId", both strings.
 * "type" may be left out, in which case a bit mask selects a reflective constructor so the class
 * default applies. "packageId" has no default and must always appear. toJson always writes both
 * fields, in that order.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChallengeProgressUpdateAction_VotableMatchVoteJsonAdapter(moshi: Moshi) : JsonAdapter<ChallengeProgressUpdateAction.VotableMatchVote>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "packageId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "type")

  override fun toString(): String = buildString(68) {
      append("GeneratedJsonAdapter(").append("ChallengeProgressUpdateAction.VotableMatchVote").append(')') }

  override fun fromJson(reader: JsonReader): ChallengeProgressUpdateAction.VotableMatchVote {
    var type: String? = null
    var packageId: String? = null
    // Only bit 0 is used, for "type"; "packageId" takes no mask bit because it has no default to
    // fall back on.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // An explicit JSON null fails at once, but a missing key is only noticed after the loop,
        // when the object is built.
        1 -> packageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageId",
            "packageId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both branches throw a missing-property error if packageId never appeared, so the
    // required-field check holds whether type was given or not.
    return if (mask0 == 0xfffffffe.toInt()) {
      ChallengeProgressUpdateAction.VotableMatchVote(
        type = type!!,
        packageId = packageId ?: throw Util.missingProperty("packageId", "packageId", reader)
      )
    } else {
      val localConstructor: Constructor<ChallengeProgressUpdateAction.VotableMatchVote> =
          this.constructorRef ?:
          ChallengeProgressUpdateAction.VotableMatchVote::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments must follow the parameter list passed to getDeclaredConstructor: type,
      // packageId, the mask, then null for the marker.
      localConstructor.newInstance(
          type,
          packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ChallengeProgressUpdateAction.VotableMatchVote?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("packageId")
    stringAdapter.toJson(writer, value_.packageId)
    writer.endObject()
  }

  /**
   * Cached on first use by the default path and shared by later fromJson calls on this adapter.
   */
  @Volatile
  private var constructorRef:
      Constructor<ChallengeProgressUpdateAction.VotableMatchVote>? = null
}
