/*
 * Converts ChatMessagePayload.Text to and from a JSON object holding an optional attachment and a
 * map of user references keyed by integer. fromJson hands each value to an adapter from the Moshi
 * instance and tracks in a bitmask which of the two defaulted parameters were read. It uses the
 * plain constructor when both were read, and otherwise a cached reflective constructor that
 * applies the defaults.
 */
package com.obledex.app.core.business.chat

import com.obledex.app.core.business.chat.ChatMessagePayload.Attachment
import com.obledex.app.core.business.chat.ChatMessagePayload.Text
import com.obledex.app.core.business.chat.ChatMessagePayload.UserReference
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatMessagePayload_TextJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChatMessagePayload.Text>() {
  private val options: JsonReader.Options = JsonReader.Options.of("attachment", "userReferences")

  private val nullableAttachmentAdapter: JsonAdapter<ChatMessagePayload.Attachment?> =
      moshi.adapter(Attachment::class.java, emptySet(), "attachment")

  private val mapOfIntUserReferenceAdapter: JsonAdapter<Map<Int, ChatMessagePayload.UserReference>>
      = moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      UserReference::class.java), emptySet(), "userReferences")

  @Volatile
  private var constructorRef: Constructor<Text>? = null

  override fun toString(): String = buildString(capacity = 45) {
      append("GeneratedJsonAdapter(").append("ChatMessagePayload.Text").append(')')
  }

  override fun fromJson(reader: JsonReader): Text {
    var attachment: Attachment? = null
    // A null placeholder works here because the map slot is an object parameter; an absent name
    // leaves bit 1 set, so the default is used.
    var userReferences: Map<Int, UserReference>? = null
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          // An explicit JSON null is accepted and still clears bit 0, so null then replaces the
          // default.
          attachment = nullableAttachmentAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }

        1 -> {
          // Unlike attachment, a JSON null here is an error even though the parameter has a
          // default.
          userReferences = mapOfIntUserReferenceAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("userReferences", "userReferences", reader)
          mask = mask and 0xfffffffd.toInt()
        }

        else -> {
        }
      }
    }
    reader.endObject()
    // Matches only when both bits were cleared. For example, JSON with just attachment leaves
    // 0xfffffffe and takes the reflective path, so userReferences gets its default.
    if (mask == 0xfffffffc.toInt()) {
      // All parameters with reflection default values are present.
      return Text(
        attachment = attachment,
        userReferences = userReferences as Map<Int, UserReference>,
      )
    }
    // Reflection with all or a mix of non-optional and optional parameters.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<Text> = this.constructorRef ?:
        Text::class.java.getDeclaredConstructor(Attachment::class.java, Map::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    // The trailing null fills the marker parameter of the default-arguments constructor.
    return localConstructor.newInstance(
        attachment,
        userReferences,
        mask,
        null
    )
  }

  /**
   * Both names are always written, attachment even when it is null, subject to the writer's
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: Text?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("attachment")
    nullableAttachmentAdapter.toJson(writer, value_.attachment)
    writer.name("userReferences")
    mapOfIntUserReferenceAdapter.toJson(writer, value_.userReferences)
    writer.endObject()
  }
}
