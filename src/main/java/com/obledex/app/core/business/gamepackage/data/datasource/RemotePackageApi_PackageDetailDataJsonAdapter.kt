/*
 * Converts PackageDetailData to and from a JSON object whose one known key, "packageDetails",
 * holds a list of RemotePackageDetail. The element adapter comes from the Moshi instance given at
 * construction. Reading skips unknown keys and fails if the list is null or absent. Writing emits
 * that single key only.
 */
package com.obledex.app.core.business.gamepackage.data.datasource

import com.obledex.app.core.business.gamepackage.data.datasource.RemotePackageApi.PackageDetailData
import com.obledex.app.core.business.gamepackage.data.entities.RemotePackageDetail
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemotePackageApi_PackageDetailDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PackageDetailData>() {
  /**
   * "packageDetails" maps to index 0 in selectName; every other key gives -1 and is skipped with
   * its value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("packageDetails")

  private val listOfRemotePackageDetailAdapter: JsonAdapter<List<RemotePackageDetail>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RemotePackageDetail::class.java),
      emptySet(), "packageDetails")

  public override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("RemotePackageApi.PackageDetailData").append(')')
    }

  public override fun fromJson(reader: JsonReader): PackageDetailData = reader.run {
    var packageDetails: List<RemotePackageDetail>? = null
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        0 -> {
          packageDetails =
              listOfRemotePackageDetailAdapter.fromJson(this) ?: throw Util.unexpectedNull("packageDetails",
              "packageDetails", this)
        }
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // An object with no packageDetails key, such as {}, reaches this point with the variable still
    // null and throws missingProperty.
    PackageDetailData(
        packageDetails = packageDetails ?: throw Util.missingProperty("packageDetails", "packageDetails",
            this)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PackageDetailData?): Unit {
    // Nulls are refused here, so nullable fields must go through nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      beginObject()
      name("packageDetails")
      listOfRemotePackageDetailAdapter.toJson(writer, value_.packageDetails)
      endObject()
    }
  }
}
