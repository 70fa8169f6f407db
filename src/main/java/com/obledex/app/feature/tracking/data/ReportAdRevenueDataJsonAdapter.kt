/*
 * Converts ReportAdRevenueData to and from a JSON object with the fields revenueMicros,
 * currencyCode and reason. fromJson accepts the names in any order, matching them against a
 * prebuilt options table, and builds the object only after the loop ends. toJson writes the three
 * fields in a fixed order. Explicit nulls and absent fields raise errors, while unknown fields are
 * skipped.
 */
package com.obledex.app.feature.tracking.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReportAdRevenueDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReportAdRevenueData>() {
  /**
   * The name order here fixes the indexes 0, 1 and 2 used in fromJson, and selectName returns -1
   * for any other name.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of(
          "revenueMicros",
          "currencyCode",
          "reason",
      )

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "revenueMicros")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "currencyCode")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ReportAdRevenueData").append(')') }

  public override fun fromJson(reader: JsonReader): ReportAdRevenueData {
    // The locals are nullable so that after the loop a field that never appeared can be told apart
    // from one that did.
    var revenueMicros: Int? = null
    var currencyCode: String? = null
    var reason: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a field fails at once with unexpectedNull instead of leaving the local
        // unset.
        0 -> revenueMicros = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("revenueMicros",
            "revenueMicros", reader)
        1 -> currencyCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currencyCode",
            "currencyCode", reader)
        2 -> reason = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reason", "reason",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field that was never seen, such as the reason in an object that has only revenueMicros and
    // currencyCode, fails here with missingProperty. A repeated name keeps its last value.
    return ReportAdRevenueData(
        revenueMicros = revenueMicros ?: throw Util.missingProperty("revenueMicros", "revenueMicros",
            reader),
        currencyCode = currencyCode ?: throw Util.missingProperty("currencyCode", "currencyCode",
            reader),
        reason = reason ?: throw Util.missingProperty("reason", "reason", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ReportAdRevenueData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("revenueMicros")
    intAdapter.toJson(writer, value_.revenueMicros)
    writer.name("currencyCode")
    stringAdapter.toJson(writer, value_.currencyCode)
    writer.name("reason")
    stringAdapter.toJson(writer, value_.reason)
    writer.endObject()
  }
}
