/*
 * Converts an acknowledge-result action to and from a JSON object with a single "type" string.
 * fromJson reads the fields and records in a bit mask which ones were present. It then builds the
 * value directly, or through a cached reflective constructor that applies the declared default.
 * toJson writes the same one field back.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChallengeProgressUpdateAction_AcknowledgeResultJsonAdapter(moshi: Moshi) : JsonAdapter<ChallengeProgressUpdateAction.AcknowledgeResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "type")

  override fun toString(): String = buildString(69) {
      append("GeneratedJsonAdapter(").append("ChallengeProgressUpdateAction.AcknowledgeResult").append(')')
  }

  override fun fromJson(reader: JsonReader): ChallengeProgressUpdateAction.AcknowledgeResult {
    var type: String? = null
    // Starts as -1, with every bit set; reading "type" clears bit 0, so -1 after the loop means
    // type was absent and -2 means it was given.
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
    // When type is present, the primary constructor is used; otherwise the mask constructor gets
    // bit 0 still set, and Kotlin fills type with its default.
    return if (mask0 == 0xfffffffe.toInt()) {
      ChallengeProgressUpdateAction.AcknowledgeResult(
        type = type!!
      )
    } else {
      val localConstructor: Constructor<ChallengeProgressUpdateAction.AcknowledgeResult> =
          this.constructorRef ?:
          ChallengeProgressUpdateAction.AcknowledgeResult::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      localConstructor.newInstance(
          type,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ChallengeProgressUpdateAction.AcknowledgeResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }

  /**
   * Keeps the mask constructor after its first lookup so the reflection is not repeated; volatile
   * makes the stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<ChallengeProgressUpdateAction.AcknowledgeResult>? =
      null
}
