/*
 * Converts GetPackageDetailsData to and from a JSON object whose one known key, "selectors", holds
 * a list of PackageSelector. Reading hands that value to a list adapter taken from the Moshi
 * instance, skips any other key, and builds the object after the closing brace; writing emits the
 * same single key.
 */
package com.obledex.app.core.business.gamepackage.data.datasource

import com.obledex.app.core.business.gamepackage.data.datasource.RemotePackageApi.GetPackageDetailsData
import com.obledex.app.core.business.gamepackage.data.datasource.RemotePackageApi.PackageSelector
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemotePackageApi_GetPackageDetailsDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GetPackageDetailsData>() {
  /**
   * selectName matches "selectors" to index 0 from these options and returns -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("selectors")

  private val listOfPackageSelectorAdapter: JsonAdapter<List<PackageSelector>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PackageSelector::class.java),
      emptySet(), "selectors")

  public override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("RemotePackageApi.GetPackageDetailsData").append(')')
    }

  public override fun fromJson(reader: JsonReader): GetPackageDetailsData = reader.run {
    var selectors: List<PackageSelector>? = null
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        0 -> {
          // A JSON null is rejected here, and an absent key is rejected after the loop; if the key
          // appears twice, the last value wins.
          selectors = listOfPackageSelectorAdapter.fromJson(this) ?: throw Util.unexpectedNull("selectors",
              "selectors", this)
        }
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    GetPackageDetailsData(
        selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", this)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: GetPackageDetailsData?): Unit {
    if (value_ == null) {
      // Null is refused rather than written as JSON null; a caller that needs null must wrap this
      // adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      beginObject()
      name("selectors")
      listOfPackageSelectorAdapter.toJson(writer, value_.selectors)
      endObject()
    }
  }
}
