/*
 * Converts between JSON objects and RemoteAssetApi.GetTransactionsData, whose only field is a
 * collection of RemoteTransactionSelector values under the key "selectors". The Moshi instance
 * passed in supplies the collection adapter once, at construction. Both fromJson and toJson hand
 * the collection to that adapter, so the format of each selector is set wherever Moshi resolves
 * that type. Reading accepts the key in any position, ignores other keys, and throws if
 * "selectors" is absent or null.
 */
package com.obledex.app.billing.data.datasource.remote

import com.obledex.app.billing.data.models.RemoteTransactionSelector
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteAssetApi_GetTransactionsDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteAssetApi.GetTransactionsData>() {
  /**
   * Index 0 in selectName results means "selectors", so any key added here needs a matching branch
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("selectors")

  private val collectionOfRemoteTransactionSelectorAdapter:
      JsonAdapter<Collection<RemoteTransactionSelector>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java,
      RemoteTransactionSelector::class.java), emptySet(), "selectors")

  public override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.GetTransactionsData").append(')')
  }

  public override fun fromJson(reader: JsonReader): RemoteAssetApi.GetTransactionsData {
    var selectors: Collection<RemoteTransactionSelector>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null throws at once, before the missing-property check is reached, so
            // {"selectors":null} and {} fail with different errors.
            selectors = collectionOfRemoteTransactionSelectorAdapter.fromJson(reader) ?: throw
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
    return RemoteAssetApi.GetTransactionsData(
        selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.GetTransactionsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("selectors")
    collectionOfRemoteTransactionSelectorAdapter.toJson(writer, value_.selectors)
    writer.endObject()
  }
}
