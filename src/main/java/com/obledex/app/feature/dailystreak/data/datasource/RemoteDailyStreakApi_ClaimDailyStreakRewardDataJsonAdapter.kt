/*
 * Reads and writes ClaimDailyStreakRewardData as a JSON object with one required integer,
 * "timezoneOffset". fromJson checks each name against a one-entry options table, skips any other
 * name, and builds the value only after endObject. toJson writes that same single field. The
 * integer itself is read and written by the Int adapter from the supplied Moshi instance.
 */
package com.obledex.app.feature.dailystreak.data.datasource

import com.obledex.app.feature.dailystreak.data.datasource.RemoteDailyStreakApi.ClaimDailyStreakRewardData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteDailyStreakApi_ClaimDailyStreakRewardDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<ClaimDailyStreakRewardData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("timezoneOffset")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "timezoneOffset")

  public override fun toString(): String =
      "GeneratedJsonAdapter(${"RemoteDailyStreakApi.ClaimDailyStreakRewardData"})"

  public override fun fromJson(reader: JsonReader): ClaimDailyStreakRewardData {
    var timezoneOffset: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "timezoneOffset" and -1 for any other name. If the key repeats,
      // the last value wins.
      when (reader.selectName(options)) {
        0 -> timezoneOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timezoneOffset",
            "timezoneOffset", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key fails here instead of falling back to a default. For example, {"other":1}
    // throws, while {"timezoneOffset":-120} yields -120.
    return ClaimDailyStreakRewardData(
        timezoneOffset = timezoneOffset ?: throw Util.missingProperty("timezoneOffset",
            "timezoneOffset", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ClaimDailyStreakRewardData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timezoneOffset")
    intAdapter.toJson(writer, value_.timezoneOffset)
    writer.endObject()
  }
}
