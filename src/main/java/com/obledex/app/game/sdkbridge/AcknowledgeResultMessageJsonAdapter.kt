/*
 * Reads and writes AcknowledgeResultMessage as a JSON object holding one type key. Because type
 * has a default, reading records in a bit mask whether the key appeared. If it did, the ordinary
 * constructor runs. If it did not, a reflective call to the Kotlin default-argument constructor
 * fills in the default.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AcknowledgeResultMessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AcknowledgeResultMessage>() {
  @Volatile
  private var constructorRef: Constructor<AcknowledgeResultMessage>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
    moshi.adapter(MessageType::class.java, emptySet(), "type")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("AcknowledgeResultMessage").append(')')
    }

  override fun fromJson(reader: JsonReader): AcknowledgeResultMessage {
    var type: MessageType? = null
    // All bits start set, meaning every defaulted parameter is missing, and reading type clears
    // bit 0, which gives 0xfffffffe.
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = messageTypeAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("type", "type", reader)
          _mask0 = _mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {} leaves the mask at -1 and takes the reflective path, so type becomes
    // MESSAGE_ACKNOWLEDGE_RESULT, while {"type": ...} gives -2 and calls the constructor directly.
    return if (_mask0 == 0xfffffffe.toInt()) {
      AcknowledgeResultMessage(
        type = type as MessageType,
      )
    } else {
      // Missing properties fall back to the defaults via the synthetic constructor.
      val localConstructor: Constructor<AcknowledgeResultMessage> = this.constructorRef
          ?: AcknowledgeResultMessage::class.java.getDeclaredConstructor(
            MessageType::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      localConstructor.newInstance(
        type,
        _mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AcknowledgeResultMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
