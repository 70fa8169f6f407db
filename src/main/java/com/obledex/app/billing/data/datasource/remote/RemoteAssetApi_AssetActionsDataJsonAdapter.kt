/*
 * Maps a JSON object whose required actions key holds an array to AssetActionsData and back. The
 * list adapter is built from the parameterised type List<RemoteAction>; it handles the array and
 * hands each element to Moshi's RemoteAction adapter. This class manages only the surrounding
 * object: it skips unknown keys and rejects a null or absent actions value.
 */
package com.obledex.app.billing.data.datasource.remote

import com.obledex.app.billing.data.models.RemoteAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemoteAssetApi_AssetActionsDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteAssetApi.AssetActionsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("actions")

  private val listOfRemoteActionAdapter: JsonAdapter<List<RemoteAction>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RemoteAction::class.java), emptySet(),
      "actions")

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.AssetActionsData").append(')')
      }

  override fun fromJson(reader: JsonReader): RemoteAssetApi.AssetActionsData {
    reader.beginObject()
    var actions: List<RemoteAction>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An empty array is accepted and yields an empty list; only a JSON null or a missing key
        // is rejected.
        0 -> actions = listOfRemoteActionAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("actions", "actions", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteAssetApi.AssetActionsData(
      actions = actions ?: throw Util.missingProperty("actions", "actions", reader)
      )
  }

  /**
   * The check runs before beginObject, so nothing is written for a null value.
   */
  override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.AssetActionsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("actions")
    listOfRemoteActionAdapter.toJson(writer, value_.actions)
    writer.endObject()
  }
}
