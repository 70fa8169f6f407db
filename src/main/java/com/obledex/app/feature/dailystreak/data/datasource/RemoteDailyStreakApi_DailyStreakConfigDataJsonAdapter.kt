/*
 * Converts DailyStreakConfigData to and from a JSON object holding one required "config" object.
 * The contents of that object are parsed and written by the RemoteDailyStreakConfig adapter that
 * Moshi supplies. fromJson loops over the names, passes the "config" value to that adapter, drops
 * unknown names along with their values, and throws if config was absent or JSON null. toJson
 * rejects a null payload and writes the single field.
 */
package com.obledex.app.feature.dailystreak.data.datasource

import com.obledex.app.feature.dailystreak.data.datasource.RemoteDailyStreakApi.DailyStreakConfigData
import com.obledex.app.feature.dailystreak.data.model.RemoteDailyStreakConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteDailyStreakApi_DailyStreakConfigDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<DailyStreakConfigData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("config")

  private val remoteDailyStreakConfigAdapter: JsonAdapter<RemoteDailyStreakConfig> =
      moshi.adapter(RemoteDailyStreakConfig::class.java, emptySet(), "config")

  public override fun toString(): String =
      "GeneratedJsonAdapter(${"RemoteDailyStreakApi.DailyStreakConfigData"})"

  public override fun fromJson(reader: JsonReader): DailyStreakConfigData {
    var config: RemoteDailyStreakConfig? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is "config", and -1 means any other name, which is skipped together with its whole
      // value, including nested content. If "config" appears twice, the last one is kept.
      when (reader.selectName(options)) {
        0 -> config = remoteDailyStreakConfigAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("config", "config", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DailyStreakConfigData(
        config = config ?: throw Util.missingProperty("config", "config", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DailyStreakConfigData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("config")
    remoteDailyStreakConfigAdapter.toJson(writer, value_.config)
    writer.endObject()
  }
}
