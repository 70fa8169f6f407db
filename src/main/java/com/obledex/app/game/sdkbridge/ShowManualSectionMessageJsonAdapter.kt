/*
 * Converts ShowManualSectionMessage to and from JSON with the keys "type" and "data". Because
 * "type" has a Kotlin default, fromJson uses a bit mask to record whether the JSON supplied it. If
 * the JSON did, it calls the constructor directly. If not, it calls the synthetic defaults
 * constructor by reflection, which fills in the default type. "data" has no default and must
 * always be present and non-null.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.ManualSectionData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ShowManualSectionMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShowManualSectionMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type",
      "data")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
      moshi.adapter(MessageType::class.java, emptySet(), "type")

  private val manualSectionDataAdapter: JsonAdapter<ManualSectionData> =
      moshi.adapter(ManualSectionData::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<ShowManualSectionMessage>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ShowManualSectionMessage)"

  override fun fromJson(reader: JsonReader): ShowManualSectionMessage {
    var type: MessageType? = null
    var data_: ManualSectionData? = null
    // Bit 0 stands for the "type" parameter. Starting at -1, with all bits set, marks it as not
    // yet supplied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          // Clearing bit 0 records that "type" was read: -1 becomes 0xfffffffe, which is -2.
          mask0 = mask0 and 0xfffffffe.toInt()
        }

        1 -> data_ = manualSectionDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
            "data", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask is -2 only when "type" was read, so the cast below never sees null. If the mask is
    // still -1, the key was absent.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return ShowManualSectionMessage(
          type = type as MessageType,
          data = data_ ?: throw Util.missingProperty("data_", "data", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ShowManualSectionMessage> =
          this.constructorRef ?: ShowManualSectionMessage::class.java.getDeclaredConstructor(
              MessageType::class.java, ManualSectionData::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments are the still-null type, the required data, the mask telling the constructor
      // to apply the default for bit 0, and null for the marker parameter.
      return localConstructor.newInstance(
          type,
          data_ ?: throw Util.missingProperty("data_", "data", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ShowManualSectionMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.name("data")
    manualSectionDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
