/*
 * Serialises GetDailyStreakConfigData as a JSON object with one required string, "configId", using
 * Moshi's String adapter for the value. fromJson reads names until the object ends, keeps configId
 * and skips everything else, then builds the data class. toJson emits exactly that one name.
 */
package com.obledex.app.feature.dailystreak.data.datasource

import com.obledex.app.feature.dailystreak.data.datasource.RemoteDailyStreakApi.GetDailyStreakConfigData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteDailyStreakApi_GetDailyStreakConfigDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetDailyStreakConfigData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("configId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "configId")

  public override fun toString(): String =
      "GeneratedJsonAdapter(${"RemoteDailyStreakApi.GetDailyStreakConfigData"})"

  public override fun fromJson(reader: JsonReader): GetDailyStreakConfigData {
    var configId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for configId throws right away. An absent key, by contrast, only fails after
        // the loop, at the constructor call.
        0 -> configId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("configId",
            "configId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"configId":"a","x":[1]} the result has configId "a". For {} this throws
    // missingProperty.
    return GetDailyStreakConfigData(
        configId = configId ?: throw Util.missingProperty("configId", "configId", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: GetDailyStreakConfigData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("configId")
    stringAdapter.toJson(writer, value_.configId)
    writer.endObject()
  }
}
