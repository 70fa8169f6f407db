/*
 * Maps a congratulate action for a votable match to and from a JSON object that holds only "type".
 * Field names it does not know are read past and dropped. A missing "type" falls back to the class
 * default through a constructor that takes a bit mask. A JSON null for it is rejected with an
 * error.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChallengeProgressUpdateAction_VotableMatchCongratulateJsonAdapter(moshi: Moshi) : JsonAdapter<ChallengeProgressUpdateAction.VotableMatchCongratulate>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "type")

  override fun toString(): String = buildString(76) {
      append("GeneratedJsonAdapter(").append("ChallengeProgressUpdateAction.VotableMatchCongratulate").append(')') }

  override fun fromJson(reader: JsonReader):
      ChallengeProgressUpdateAction.VotableMatchCongratulate {
    var type: String? = null
    // Bit 0 stands for "type": -1 (0xffffffff) means not seen; after a read it becomes -2
    // (0xfffffffe), which is what the check below the loop compares against.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only a present type takes the direct path; an absent one leaves mask -1, and the reflective
    // call passes that mask and a null marker so the default is used.
    return if (mask0 == 0xfffffffe.toInt()) {
      ChallengeProgressUpdateAction.VotableMatchCongratulate(
        type = type!!
      )
    } else {
      val localConstructor:
          Constructor<ChallengeProgressUpdateAction.VotableMatchCongratulate> =
          this.constructorRef ?:
          ChallengeProgressUpdateAction.VotableMatchCongratulate::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      localConstructor.newInstance(
          type,
          mask0,
          null
      )
    }
  }

  override
      fun toJson(writer: JsonWriter, value_: ChallengeProgressUpdateAction.VotableMatchCongratulate?) {
    // A null value is refused here rather than written as JSON null; callers who need nulls must
    // wrap the adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }

  /**
   * Looked up lazily on the first object missing "type", then reused by later calls.
   */
  @Volatile
  private var constructorRef:
      Constructor<ChallengeProgressUpdateAction.VotableMatchCongratulate>? = null
}
