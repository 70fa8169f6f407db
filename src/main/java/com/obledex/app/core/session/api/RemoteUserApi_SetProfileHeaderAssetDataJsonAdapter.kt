/*
 * Reads and writes SetProfileHeaderAssetData as a JSON object with one optional decorationAssetId
 * string. fromJson keeps the matched value, skips all other names and builds the data class, while
 * toJson writes the single field back under the same name.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.session.api.RemoteUserApi.SetProfileHeaderAssetData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RemoteUserApi_SetProfileHeaderAssetDataJsonAdapter(moshi: Moshi) : JsonAdapter<SetProfileHeaderAssetData>() {
      /**
       * selectName returns index 0 for decorationAssetId and -1 for any other name.
       */
      private val options: JsonReader.Options = JsonReader.Options.of("decorationAssetId")
      private val nullableStringAdapter: JsonAdapter<String?> =
          moshi.adapter(String::class.java, emptySet(), "decorationAssetId")

      /**
       * The capacity 61 is the exact length: 21 characters for the prefix, 39 for the type name
       * and 1 for the closing paren.
       */
      override fun toString(): String = buildString(61) {
          append("GeneratedJsonAdapter(").append("RemoteUserApi.SetProfileHeaderAssetData")
          append(')') 
      }

      override fun fromJson(reader: JsonReader): SetProfileHeaderAssetData {
          var decorationAssetId: String? = null
          reader.beginObject()
          while (reader.hasNext()) {
              when (reader.selectName(this.options)) {
                  // A JSON null and an absent key both leave decorationAssetId null, and a
                  // repeated key keeps its last value.
                  0 -> decorationAssetId = this.nullableStringAdapter.fromJson(reader)
                  -1 -> {
                      // selectName does not consume a name it fails to match, so the name must be
                      // skipped before its value.
                      reader.skipName()
                      reader.skipValue()
                  }
              }
          }
          reader.endObject()
          return SetProfileHeaderAssetData(
              decorationAssetId=decorationAssetId,
          )
      }

      override fun toJson(writer: JsonWriter, `value_`: SetProfileHeaderAssetData?) {
          if (`value_` == null) {
              throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
          }
          writer.beginObject()
          writer.name("decorationAssetId")
          this.nullableStringAdapter.toJson(writer, `value_`.decorationAssetId)
          writer.endObject()
      }
}
