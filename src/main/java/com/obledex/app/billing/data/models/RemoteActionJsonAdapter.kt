/*
 * Converts RemoteAction to and from JSON. actionId and assets are required. client and applicable
 * may be absent, and a bit mask records which of them were read, so absent ones take the
 * constructor defaults of true and false. When both were read, the regular constructor runs;
 * otherwise a cached reflective defaults constructor is used. Writing always emits all four keys.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteActionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteAction>() {
  private val options: JsonReader.Options = JsonReader.Options.of("actionId", "assets", "client",
      "applicable")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "actionId")

  private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java,
      Long::class.javaObjectType), emptySet(), "assets")

  /**
   * Shared by client and applicable.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "client")

  @Volatile
  private var constructorRef: Constructor<RemoteAction>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RemoteAction").append(')') }

  override fun fromJson(reader: JsonReader): RemoteAction {
    // Placeholders only: when a key is absent, its bit stays set and the defaults constructor
    // ignores the value passed.
    var client: Boolean = false
    var applicable: Boolean = false
    // All bits start set. Bit 2 stands for client and bit 3 for applicable, matching their
    // parameter positions, and each bit is cleared when its key is read.
    var mask0 = -1
    var actionId: String? = null
    var assets: Map<Asset, Long>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> actionId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("actionId", "actionId", reader)
        1 -> assets = mapOfAssetLongAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("assets", "assets", reader)
        2 -> {
          client = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("client", "client", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          applicable = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("applicable", "applicable", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff3 is -1 with bits 2 and 3 cleared, meaning both keys were present. For example,
    // reading only "client" leaves 0xfffffffb, so the else branch runs with bit 3 still set and
    // applicable gets its default false.
    if (mask0 == 0xfffffff3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RemoteAction(
          actionId = actionId ?: throw Util.missingProperty("actionId", "actionId", reader),
          assets = assets ?: throw Util.missingProperty("assets", "assets", reader),
          client = client,
          applicable = applicable
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RemoteAction> = this.constructorRef ?:
          RemoteAction::class.java.getDeclaredConstructor(String::class.java, Map::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments mirror the looked-up signature: the four values, then mask0 saying which
      // defaults to apply, then null for the marker slot.
      return localConstructor.newInstance(
          actionId ?: throw Util.missingProperty("actionId", "actionId", reader),
          assets ?: throw Util.missingProperty("assets", "assets", reader),
          client,
          applicable,
          mask0,
          null
      )
    }
  }

  /**
   * Writes client and applicable even when they equal their defaults.
   */
  override fun toJson(writer: JsonWriter, value_: RemoteAction?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("actionId")
    stringAdapter.toJson(writer, value_.actionId)
    writer.name("assets")
    mapOfAssetLongAdapter.toJson(writer, value_.assets)
    writer.name("client")
    booleanAdapter.toJson(writer, value_.client)
    writer.name("applicable")
    booleanAdapter.toJson(writer, value_.applicable)
    writer.endObject()
  }
}
