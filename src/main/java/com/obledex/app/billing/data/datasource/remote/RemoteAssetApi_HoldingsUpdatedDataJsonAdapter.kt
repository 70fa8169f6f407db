/*
 * Converts between JSON objects and RemoteAssetApi.HoldingsUpdatedData, which pairs a list of
 * Holding with one RemoteTransaction. Two child adapters are fetched from the given Moshi at
 * construction. fromJson sends each recognised key to one of them by its index in options. Both
 * fields are required: fromJson gathers them into nullable locals in whatever order they arrive,
 * then throws if either is still null. toJson always writes holdings first, then transaction.
 */
package com.obledex.app.billing.data.datasource.remote

import com.obledex.app.billing.data.models.RemoteTransaction
import com.obledex.app.billing.domain.models.Holding
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteAssetApi_HoldingsUpdatedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteAssetApi.HoldingsUpdatedData>() {
  /**
   * Positions matter: 0 is "holdings" and 1 is "transaction", matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("holdings", "transaction")

  private val listOfHoldingAdapter: JsonAdapter<List<Holding>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Holding::class.java), emptySet(),
      "holdings")

  private val remoteTransactionAdapter: JsonAdapter<RemoteTransaction> =
      moshi.adapter(RemoteTransaction::class.java, emptySet(), "transaction")

  public override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.HoldingsUpdatedData").append(')')
  }

  public override fun fromJson(reader: JsonReader): RemoteAssetApi.HoldingsUpdatedData {
    var holdings: List<Holding>? = null
    var transaction: RemoteTransaction? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Any other key gives -1. For example, in {"holdings":[],"extra":1,"transaction":{...}} the
      // name and value of "extra" are both skipped.
      when (reader.selectName(options)) {
        0 -> {
            holdings = listOfHoldingAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("holdings", "holdings", reader)
        }
        1 -> {
            transaction = remoteTransactionAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("transaction", "transaction", reader)
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so an object that lacks both keys reports "holdings" as
    // missing.
    return RemoteAssetApi.HoldingsUpdatedData(
        holdings = holdings ?: throw Util.missingProperty("holdings", "holdings", reader),
        transaction = transaction ?: throw Util.missingProperty("transaction", "transaction", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.HoldingsUpdatedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("holdings")
    listOfHoldingAdapter.toJson(writer, value_.holdings)
    writer.name("transaction")
    remoteTransactionAdapter.toJson(writer, value_.transaction)
    writer.endObject()
  }
}
