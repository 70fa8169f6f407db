/*
 * Converts RunMessage to and from a JSON object whose single key, type, is handled by Moshi's
 * MessageType adapter. Unknown keys are skipped while reading, and a JSON null for type is
 * rejected. The mask records whether the default for type must be used.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RunMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RunMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
      moshi.adapter(MessageType::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<RunMessage>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("RunMessage").append(')') }

  override fun fromJson(reader: JsonReader): RunMessage {
    var type: MessageType? = null
    // Each set bit marks a parameter not read. Seeing type clears bit 0, giving 0xfffffffe, which
    // passes the check below and allows the plain constructor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          // type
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
    // All defaulted parameters were read, so the primary constructor can be used directly.
    if (mask0 == 0xfffffffe.toInt()) {
      return RunMessage(
        type = type as MessageType
      )
    }
    // With type missing the mask stays -1, so the reflective constructor receives null for type,
    // the mask and a null marker. The first lookup is stored in the volatile field for later
    // calls.
    val localConstructor: Constructor<RunMessage> = this.constructorRef ?:
        RunMessage::class.java.getDeclaredConstructor(MessageType::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      type,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: RunMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
