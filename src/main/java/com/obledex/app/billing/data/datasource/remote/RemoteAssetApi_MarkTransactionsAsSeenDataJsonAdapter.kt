/*
 * Converts between JSON objects and RemoteAssetApi.MarkTransactionsAsSeenData, whose single field
 * is a collection of transaction id strings under "transactionIds". The collection adapter comes
 * from the given Moshi at construction. fromJson scans the object, skips unknown keys and requires
 * the id field. toJson writes the field back as an array through that same adapter.
 */
package com.obledex.app.billing.data.datasource.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteAssetApi_MarkTransactionsAsSeenDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteAssetApi.MarkTransactionsAsSeenData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("transactionIds")

  private val collectionOfStringAdapter: JsonAdapter<Collection<String>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, String::class.java),
      emptySet(), "transactionIds")

  public override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.MarkTransactionsAsSeenData").append(')')
  }

  public override fun fromJson(reader: JsonReader): RemoteAssetApi.MarkTransactionsAsSeenData {
    var transactionIds: Collection<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An empty array such as {"transactionIds":[]} is accepted and gives an empty
            // collection; only a null value or a missing key fails.
            transactionIds = collectionOfStringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("transactionIds", "transactionIds", reader)
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    // endObject runs before the required-field check, so a missing-property error is raised with
    // the reader already past the closing brace.
    reader.endObject()
    return RemoteAssetApi.MarkTransactionsAsSeenData(
        transactionIds = transactionIds ?: throw Util.missingProperty("transactionIds",
            "transactionIds", reader)
    )
  }

  public override fun toJson(writer: JsonWriter,
      value_: RemoteAssetApi.MarkTransactionsAsSeenData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("transactionIds")
    collectionOfStringAdapter.toJson(writer, value_.transactionIds)
    writer.endObject()
  }
}
