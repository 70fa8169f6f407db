/*
 * Converts RemoteUserApi.FriendsOnlineUserIdSelector to and from a JSON object whose only key,
 * "type", is optional on input. fromJson records in a bit mask whether "type" appeared. If it did,
 * the public constructor is called directly. If not, newInstance reflectively calls the
 * constructor that takes a mask, and that constructor fills the masked parameters with their
 * Kotlin defaults. The constructor is looked up once and then reused from constructorRef. toJson
 * always writes "type".
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress(
  "DEPRECATION",
  "ArrayInDataClass",
  "EnumEntryName",
  "RedundantVisibilityModifier",
  "UNCHECKED_CAST",
)
internal class RemoteUserApi_FriendsOnlineUserIdSelectorJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteUserApi.FriendsOnlineUserIdSelector>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val onlineUserIdSelectorTypeAdapter: JsonAdapter<RemoteUserApi.OnlineUserIdSelectorType>
      = moshi.adapter(RemoteUserApi.OnlineUserIdSelectorType::class.java, emptySet(), "type")

  /**
   * Marked volatile so that a constructor stored by one thread is seen by other threads. Two
   * threads racing may both look it up, and the later store replaces the earlier one with the same
   * constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RemoteUserApi.FriendsOnlineUserIdSelector>? = null

  override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("RemoteUserApi.FriendsOnlineUserIdSelector")
      .append(')') }

  override fun fromJson(reader: JsonReader): RemoteUserApi.FriendsOnlineUserIdSelector {
    var type: RemoteUserApi.OnlineUserIdSelectorType? = null
    // Bit 0 stays set while "type" is absent, so its default value is used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = onlineUserIdSelectorTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("type", "type", reader)
          // -2 clears only bit 0, which records that "type" was supplied.
          mask0 = -2
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // mask0 is -2 only after the branch above assigned a non-null type, so the cast holds. For
    // example, {"type": ...} takes this path, while {} reaches newInstance(null, -1).
    if (mask0 == -2) {
      return RemoteUserApi.FriendsOnlineUserIdSelector(
          type = type as RemoteUserApi.OnlineUserIdSelectorType)
    }
    return newInstance(type, mask0)
  }

  override fun toJson(writer: JsonWriter, value_: RemoteUserApi.FriendsOnlineUserIdSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    onlineUserIdSelectorTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }

  /**
   * Invokes the synthetic defaults constructor, which fills in the parameters whose bits are set
   * in [mask].
   */
  private fun newInstance(type: RemoteUserApi.OnlineUserIdSelectorType?, mask: Int):
      RemoteUserApi.FriendsOnlineUserIdSelector {
    var localConstructor: Constructor<RemoteUserApi.FriendsOnlineUserIdSelector>? =
        this.constructorRef
    if (localConstructor == null) {
      val constructorParams = arrayOf<Class<*>?>(RemoteUserApi.OnlineUserIdSelectorType::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      localConstructor =
          RemoteUserApi.FriendsOnlineUserIdSelector::class.java.getDeclaredConstructor(*constructorParams)
      this.constructorRef = localConstructor
    }
    // The trailing null fills the DefaultConstructorMarker slot. type may be null here because bit
    // 0 of mask tells the constructor to use its default for that parameter.
    return localConstructor.newInstance(type, mask, null)
  }
}
