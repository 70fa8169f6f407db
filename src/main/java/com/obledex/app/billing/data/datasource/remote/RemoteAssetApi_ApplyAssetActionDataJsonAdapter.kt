/*
 * Converts between JSON objects and ApplyAssetActionData using Moshi adapters fetched once at
 * construction. fromJson reads actionId, timezoneOffset and purpose in any order and skips unknown
 * keys. A bitmask records whether purpose appeared, and that decides which constructor builds the
 * result. The reflectively found constructor is cached in constructorRef across calls. toJson
 * writes all three keys in a fixed order.
 */
package com.obledex.app.billing.data.datasource.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteAssetApi_ApplyAssetActionDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteAssetApi.ApplyAssetActionData>() {
  /**
   * Key order fixes the indices selectName returns below: 0 for actionId, 1 for timezoneOffset, 2
   * for purpose, and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("actionId", "timezoneOffset",
      "purpose")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "actionId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "timezoneOffset")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "purpose")

  /**
   * Concurrent first calls may each look the constructor up; whichever write lands last is kept,
   * and both hold the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RemoteAssetApi.ApplyAssetActionData>? = null

  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.ApplyAssetActionData").append(')')
      }

  override fun fromJson(reader: JsonReader): RemoteAssetApi.ApplyAssetActionData {
    reader.beginObject()
    var actionId: String? = null
    var timezoneOffset: Int? = null
    var purpose: String? = null
    // Every bit starts set, and only bit 2 (0x4) is ever cleared. That happens whenever a purpose
    // key is read, even one whose value is JSON null.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> actionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actionId",
            "actionId", reader)
        1 -> {
          timezoneOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timezoneOffset",
              "timezoneOffset", reader)
        }
        2 -> {
          purpose = nullableStringAdapter.fromJson(reader)
          // $mask is inverted
          mask0 = mask0 and 0x00000004.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With purpose present, mask0 is -1 with bit 2 cleared, which is -5, so the plain constructor
    // runs. Without purpose, mask0 stays -1 and is passed below so purpose takes its default.
    return if (mask0 == 0x00000004.inv()) {
      RemoteAssetApi.ApplyAssetActionData(
        actionId = actionId ?: throw Util.missingProperty("actionId", "actionId", reader),
        timezoneOffset = timezoneOffset ?: throw Util.missingProperty("timezoneOffset",
            "timezoneOffset", reader),
        purpose = purpose
      )
    } else {
      // "purpose" was absent, so its default comes from the synthetic defaults constructor
      val localConstructor = constructorRef ?:
          (RemoteAssetApi.ApplyAssetActionData::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it })
      // Arguments follow the defaults constructor's layout: the three fields, then the mask, then
      // null for the marker parameter.
      localConstructor.newInstance(
        actionId ?: throw Util.missingProperty("actionId", "actionId", reader),
        timezoneOffset ?: throw Util.missingProperty("timezoneOffset", "timezoneOffset", reader),
        purpose,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.ApplyAssetActionData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("actionId")
    stringAdapter.toJson(writer, value_.actionId)
    writer.name("timezoneOffset")
    intAdapter.toJson(writer, value_.timezoneOffset)
    writer.name("purpose")
    nullableStringAdapter.toJson(writer, value_.purpose)
    writer.endObject()
  }
}
