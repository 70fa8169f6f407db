/*
 * Maps a JSON object with a single required action key to AssetActionAppliedData and back. In both
 * directions the action value goes through the RemoteAction adapter obtained from Moshi at
 * construction. Reading fails if action is absent or null, and any other key is skipped.
 */
package com.obledex.app.billing.data.datasource.remote

import com.obledex.app.billing.data.models.RemoteAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteAssetApi_AssetActionAppliedDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteAssetApi.AssetActionAppliedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action")

  private val remoteActionAdapter: JsonAdapter<RemoteAction> =
      moshi.adapter(RemoteAction::class.java, emptySet(), "action")

  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.AssetActionAppliedData")
          .append(')')
      }

  override fun fromJson(reader: JsonReader): RemoteAssetApi.AssetActionAppliedData {
    reader.beginObject()
    var action: RemoteAction? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails here at once, while a missing key fails only after the object
        // ends. A repeated key keeps its last value.
        0 -> action = remoteActionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
            "action", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // missingProperty is thrown only after endObject, so the whole object has been consumed before
    // a missing action is reported.
    return RemoteAssetApi.AssetActionAppliedData(
      action = action ?: throw Util.missingProperty("action", "action", reader)
      )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.AssetActionAppliedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    remoteActionAdapter.toJson(writer, value_.action)
    writer.endObject()
  }
}
