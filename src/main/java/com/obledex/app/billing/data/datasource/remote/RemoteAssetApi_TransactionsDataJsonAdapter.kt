/*
 * Converts RemoteAssetApi.TransactionsData to and from a JSON object whose only key,
 * "transactions", holds a list read and written by Moshi's adapter for List<RemoteTransaction>.
 * Reading accepts the keys in any order, skips any other key, and builds the object after the
 * closing brace.
 */
package com.obledex.app.billing.data.datasource.remote

import com.obledex.app.billing.data.models.RemoteTransaction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteAssetApi_TransactionsDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteAssetApi.TransactionsData>() {
  /**
   * selectName returns 0 for "transactions" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("transactions")

  private val listOfRemoteTransactionAdapter: JsonAdapter<List<RemoteTransaction>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RemoteTransaction::class.java),
      emptySet(), "transactions")

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.TransactionsData").append(')') }

  override fun fromJson(reader: JsonReader): RemoteAssetApi.TransactionsData {
    // Stays null until the key is read, so a missing key can be detected after the loop; if the
    // key repeats, the last value wins.
    var transactions: List<RemoteTransaction>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here rather than stored.
        0 -> transactions = listOfRemoteTransactionAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("transactions", "transactions", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Throws when the object had no "transactions" key at all.
    return RemoteAssetApi.TransactionsData(
        transactions = transactions ?: throw Util.missingProperty("transactions", "transactions",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.TransactionsData?) {
    // Nullable values need this adapter wrapped with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("transactions")
    listOfRemoteTransactionAdapter.toJson(writer, value_.transactions)
    writer.endObject()
  }
}
