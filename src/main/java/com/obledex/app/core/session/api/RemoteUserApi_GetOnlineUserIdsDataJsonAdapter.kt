/*
 * Reads and writes RemoteUserApi.GetOnlineUserIdsData as a JSON object with one required key,
 * "selectors", holding a JSON array of RemoteUserApi.OnlineUserIdSelector values. A collection
 * adapter resolved from the parameterized Collection type handles the array. How each element is
 * encoded depends on the adapter Moshi holds for OnlineUserIdSelector.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress(
  "DEPRECATION",
  "ArrayInDataClass",
  "EnumEntryName",
  "RedundantVisibilityModifier",
  "UNCHECKED_CAST",
)
internal class RemoteUserApi_GetOnlineUserIdsDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteUserApi.GetOnlineUserIdsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("selectors")

  /**
   * Resolved once per adapter instance. The last argument names the property in Moshi's error
   * messages.
   */
  private val collectionOfOnlineUserIdSelectorAdapter:
      JsonAdapter<Collection<RemoteUserApi.OnlineUserIdSelector>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java,
      RemoteUserApi.OnlineUserIdSelector::class.java), emptySet(), "selectors")

  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("RemoteUserApi.GetOnlineUserIdsData").append(')') }

  override fun fromJson(reader: JsonReader): RemoteUserApi.GetOnlineUserIdsData {
    var selectors: Collection<RemoteUserApi.OnlineUserIdSelector>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null array throws, while an empty array [] is accepted and yields an empty
          // collection.
          selectors = collectionOfOnlineUserIdSelectorAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("selectors", "selectors", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // {} with no "selectors" key fails here, after the object has been fully read.
    return RemoteUserApi.GetOnlineUserIdsData(
        selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteUserApi.GetOnlineUserIdsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("selectors")
    collectionOfOnlineUserIdSelectorAdapter.toJson(writer, value_.selectors)
    writer.endObject()
  }
}
