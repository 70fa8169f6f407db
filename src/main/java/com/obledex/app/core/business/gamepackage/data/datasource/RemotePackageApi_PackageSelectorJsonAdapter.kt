/*
 * Converts PackageSelector to and from a JSON object with six keys, of which only "type" is
 * required and non-null. Reading records in a bit mask which of the other five keys appeared. When
 * all five appeared, the plain constructor is called. Otherwise, a cached reflective constructor
 * receives the mask so that Kotlin defaults fill the missing parameters. Writing always emits all
 * six keys in a fixed order.
 */
package com.obledex.app.core.business.gamepackage.data.datasource

import com.obledex.app.core.business.gamepackage.data.datasource.RemotePackageApi.PackageSelector
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

public class RemotePackageApi_PackageSelectorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PackageSelector>() {
  /**
   * Holds the defaults constructor after the first lookup so reflection runs once. It is volatile
   * so that a value stored by one thread is visible to the others.
   */
  @Volatile
  private var constructorRef: Constructor<PackageSelector>? = null

  /**
   * The index order here fixes which bit each key clears in mask0 below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("packageId", "stage", "packageVersion", "type",
      "modifiedSinceDate", "noPackageDetails")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "packageId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "modifiedSinceDate")

  /**
   * Uses the object Boolean type so a JSON null can be read as a null value instead of failing.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "noPackageDetails")

  public override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("RemotePackageApi.PackageSelector").append(')')
    }

  public override fun fromJson(reader: JsonReader): PackageSelector = reader.run {
    var packageId: String? = null
    var stage: String? = null
    var packageVersion: String? = null
    var type: String? = null
    var modifiedSinceDate: Date? = null
    var noPackageDetails: Boolean? = null
    // Starts with every bit set. Reading a key clears its bit, including when the value is JSON
    // null, so an explicit null is passed on as null rather than replaced by a default.
    var mask0 = -1
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        0 -> {
          packageId = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          stage = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          packageVersion = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          // type has no default, so it clears no bit, and bit 0x8 stays set in every case.
          type = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull("type", "type", this)
        }
        4 -> {
          modifiedSinceDate = nullableDateAdapter.fromJson(this)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          noPackageDetails = nullableBooleanAdapter.fromJson(this)
          mask0 = mask0 and 0x20.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // Clearing bits 0x1, 0x2, 0x4, 0x10 and 0x20 from -1 leaves 0xffffffc8. For example, input
    // with only type and packageId leaves 0xfffffffe, which sends decoding down the reflective
    // branch.
    if (mask0 == 0xffffffc8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      PackageSelector(
          packageId = packageId,
          stage = stage,
          packageVersion = packageVersion,
          type = type ?: throw Util.missingProperty("type", "type", this),
          modifiedSinceDate = modifiedSinceDate,
          noPackageDetails = noPackageDetails
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor marked as @JvmSynthetic
      val localConstructor: Constructor<PackageSelector> = this@RemotePackageApi_PackageSelectorJsonAdapter.constructorRef
          ?: PackageSelector::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Date::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Parameter types are the six fields, then the int mask, then the marker type, matching
          // the Kotlin defaults constructor.
          this@RemotePackageApi_PackageSelectorJsonAdapter.constructorRef = it
        }
      // Set bits in mask0 tell the constructor to use the default for that parameter. The trailing
      // null fills the marker argument.
      localConstructor.newInstance(
          packageId,
          stage,
          packageVersion,
          type ?: throw Util.missingProperty("type", "type", this),
          modifiedSinceDate,
          noPackageDetails,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: PackageSelector?): Unit {
    // A null value is refused, so a caller that needs null must wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      beginObject()
      // Null fields go through the nullable adapters, so how they appear in the output depends on
      // the writer's null settings.
      name("packageId")
      nullableStringAdapter.toJson(writer, value_.packageId)
      name("stage")
      nullableStringAdapter.toJson(writer, value_.stage)
      name("packageVersion")
      nullableStringAdapter.toJson(writer, value_.packageVersion)
      name("type")
      stringAdapter.toJson(writer, value_.type)
      name("modifiedSinceDate")
      nullableDateAdapter.toJson(writer, value_.modifiedSinceDate)
      name("noPackageDetails")
      nullableBooleanAdapter.toJson(writer, value_.noPackageDetails)
      endObject()
    }
  }
}
