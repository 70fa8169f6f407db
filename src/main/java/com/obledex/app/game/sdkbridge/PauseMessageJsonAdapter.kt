/*
 * Reads and writes PauseMessage as a JSON object holding one field, type, whose value goes through
 * the MessageType adapter taken from Moshi. Reading keeps a bit mask of whether type appeared. It
 * then builds the message either directly or through the default-argument constructor, which is
 * found once by reflection and cached.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PauseMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PauseMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
      moshi.adapter(MessageType::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<PauseMessage>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PauseMessage").append(')') }

  override fun fromJson(reader: JsonReader): PauseMessage {
    var type: MessageType? = null
    // Bits start all set. Reading type clears bit 0, so -1 becomes 0xfffffffe (-2), and any bit
    // still set makes the constructor use that parameter's default.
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
      return PauseMessage(
        type = type as MessageType
      )
    }
    // Reached only when type was absent and the mask is still -1. The Kotlin default-argument
    // constructor takes the value, the mask and a null marker, and fills in the default for type.
    val localConstructor: Constructor<PauseMessage> = this.constructorRef ?:
        PauseMessage::class.java.getDeclaredConstructor(MessageType::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      type,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PauseMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
