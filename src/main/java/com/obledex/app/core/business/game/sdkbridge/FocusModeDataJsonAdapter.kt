/*
 * Maps FocusModeData to a JSON object with a single boolean key, focusMode. Any other keys are
 * skipped on read.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FocusModeDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FocusModeData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("focusMode")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "focusMode")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("FocusModeData").append(')') }

  override fun fromJson(reader: JsonReader): FocusModeData {
    var focusMode: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit null is rejected here as unexpectedNull, while a missing key is reported
            // separately, after the object closes, as missingProperty.
            focusMode = booleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("focusMode", "focusMode", reader)

        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject runs before the presence check, so the reader is already past the object when
    // missingProperty is thrown.
    reader.endObject()
    return FocusModeData(
        focusMode = focusMode ?: throw Util.missingProperty("focusMode", "focusMode", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FocusModeData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Always writes exactly one key, so reading the output back gives an equal FocusModeData.
    writer.beginObject()
    writer.name("focusMode")
    booleanAdapter.toJson(writer, value_.focusMode)
    writer.endObject()
  }
}
