/*
 * Reads and writes AssetAction as a JSON object through Moshi, passing each field to an adapter
 * taken from the Moshi instance. fromJson gathers fields by name into locals and tracks in a bit
 * mask which defaulted fields appeared. When both appeared it calls the constructor directly.
 * Otherwise it calls Kotlin's synthetic default-argument constructor with the mask, so absent
 * fields take their declared defaults. toJson writes all four fields in a fixed order.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AssetActionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AssetAction>() {
  /**
   * The index of each name matches a branch of selectName in fromJson: 0 actionId, 1 assets, 2
   * client, 3 applicable.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("actionId", "assets",
      "client", "applicable")

  private val assetActionIdAdapter: JsonAdapter<AssetActionId> =
      moshi.adapter(AssetActionId::class.java, emptySet(), "actionId")

  private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java,
      Long::class.javaObjectType), emptySet(), "assets")

  /**
   * One adapter serves both Boolean fields, client and applicable.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "client")

  /**
   * Cached after the first reflective lookup and volatile so other threads see it; a race only
   * repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AssetAction>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("AssetAction").append(')') }

  override fun fromJson(reader: JsonReader): AssetAction {
    var actionId: AssetActionId? = null
    var assets: Map<Asset, Long>? = null
    var client: Boolean? = false
    // If applicable is absent, this false is passed on but bit 3 stays set, so the constructor
    // uses the declared default true.
    var applicable: Boolean? = false
    // All bits start set; reading client clears bit 2 and reading applicable clears bit 3, which
    // tells the synthetic constructor that those arguments were supplied.
    var mask0: Int = 0xffffffff.toInt()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // A JSON null for a required field throws at once rather than leaving the field unset.
        0 -> actionId = this.assetActionIdAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("actionId", "actionId", reader)
        1 -> assets = this.mapOfAssetLongAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("assets", "assets", reader)
        2 -> {
          client = this.booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("client", "client", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          applicable = this.booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("applicable", "applicable", reader)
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
    // 0xfffffff3 is the start value with bits 2 and 3 cleared, which means both client and
    // applicable appeared.
    if (mask0 == 0xfffffff3.toInt()) {
      // Non-optional constructor arguments found, invoke ctor directly
      return AssetAction(
          actionId = actionId ?: throw Util.missingProperty("actionId", "actionId", reader),
          assets = assets ?: throw Util.missingProperty("assets", "assets", reader),
          client = client!!,
          applicable = applicable!!
      )
    }
    else {
      // Optional constructor arguments found, invoke synthetic ctor w/ default mask
      val localConstructor: Constructor<AssetAction> = this.constructorRef ?:
          AssetAction::class.java.getDeclaredConstructor(AssetActionId::class.java, Map::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it
          }
      // A missing actionId or assets still throws here, after the whole object has been read.
      return localConstructor.newInstance(
          actionId ?: throw Util.missingProperty("actionId", "actionId", reader),
          assets ?: throw Util.missingProperty("assets", "assets", reader),
          client,
          applicable,
          mask0,
          /** DefaultConstructorMarker **/ null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: AssetAction?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("actionId")
    this.assetActionIdAdapter.toJson(writer, value_.actionId)
    writer.name("assets")
    this.mapOfAssetLongAdapter.toJson(writer, value_.assets)
    writer.name("client")
    this.booleanAdapter.toJson(writer, value_.client)
    writer.name("applicable")
    this.booleanAdapter.toJson(writer, value_.applicable)
    writer.endObject()
  }
}
