/*
 * Converts GroupSelectorForActor to and from a JSON object whose only known key is type. Decoding
 * reads type if present and skips every other key. When type is absent, the object is built
 * through the Kotlin defaults constructor so the class's declared default applies. That
 * constructor is found by reflection once and cached in constructorRef. Encoding always writes
 * type.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.business.group.RemoteGroupApi.GroupSelectorForActor
import com.obledex.app.core.business.group.RemoteGroupApi.GroupSelectorType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RemoteGroupApi_GroupSelectorForActorJsonAdapter(moshi: Moshi) :
    JsonAdapter<GroupSelectorForActor>() {
  /**
   * With a single option, selectName yields 0 for type and -1 for anything else.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val groupSelectorTypeAdapter: JsonAdapter<GroupSelectorType> = moshi.adapter(GroupSelectorType::class.java,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<GroupSelectorForActor>? = null

  override fun toString(): String =
      buildString(58) { append("GeneratedJsonAdapter(RemoteGroupApi.GroupSelectorForActor)") }

  override fun fromJson(reader: JsonReader): GroupSelectorForActor {
    var type: GroupSelectorType? = null
    reader.beginObject()
    // Bit 0 set means type was not read. An explicit JSON null for type throws instead of clearing
    // the bit.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = groupSelectorTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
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
    // Example: an object with a type value leaves mask0 at 0xfffffffe and takes the direct path.
    // An empty object leaves it at -1 and takes the reflective path.
    if (mask0 == 0xfffffffe.toInt()) {
      // Every parameter with a default value was read, invoke the constructor directly.
      return GroupSelectorForActor(
          type = type as GroupSelectorType
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GroupSelectorForActor> = this.constructorRef ?:
          GroupSelectorForActor::class.java.getDeclaredConstructor(GroupSelectorType::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Here type is null and bit 0 of mask0 is set, telling the constructor to use the default
      // value of type instead.
      return localConstructor.newInstance(
          type,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GroupSelectorForActor?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    groupSelectorTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
