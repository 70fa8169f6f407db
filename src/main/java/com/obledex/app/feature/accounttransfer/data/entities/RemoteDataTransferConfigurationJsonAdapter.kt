/*
 * Converts RemoteDataTransferConfiguration to and from JSON through per-type adapters taken from
 * Moshi at construction. fromJson reads keys in any order into nullable locals and marks in a bit
 * mask which defaulted fields appeared. It then builds the object with the plain constructor, or
 * with a cached reflective constructor that applies defaults for absent fields. toJson writes all
 * six fields in fixed order.
 */
package com.obledex.app.feature.accounttransfer.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

import org.threeten.bp.ZonedDateTime

class RemoteDataTransferConfigurationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteDataTransferConfiguration>() {
  /**
   * selectName returns these positions and the when branches in fromJson match on them, so
   * reordering names changes which field each branch fills.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("enabled", "startDate",
      "latestDeletionDate", "postponeIntervalsInSeconds", "privacyPolicyURL",
      "termsOfServiceURL")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "enabled")

  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "startDate")

  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "postponeIntervalsInSeconds")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "privacyPolicyURL")

  /**
   * Resolved on the first read that lacks a defaulted field and reused after that; volatile so
   * other threads see the stored value.
   */
  @Volatile
  private var constructorRef: Constructor<RemoteDataTransferConfiguration>? = null

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RemoteDataTransferConfiguration").append(')') }

  override fun fromJson(reader: JsonReader): RemoteDataTransferConfiguration {
    // Starts as false rather than null; if the key is absent its mask bit stays set and the
    // constructor uses the default instead.
    var enabled: Boolean? = false
    var startDate: ZonedDateTime? = null
    var latestDeletionDate: ZonedDateTime? = null
    var postponeIntervalsInSeconds: List<Int>? = null
    var privacyPolicyURL: String? = null
    var termsOfServiceURL: String? = null
    // All bits set; reading a defaulted field clears its bit: bit 0 enabled, bit 3 intervals, bit
    // 4 privacy URL, bit 5 terms URL.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1; a repeated key is read again and its later value replaces the
      // earlier one.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null is rejected even for defaulted fields, since only a missing key
          // brings in the default.
          enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
              "enabled",
              reader)
          mask = mask and (0xfffffffe).toInt()
        }
        1 -> startDate = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startDate",
            "startDate",
            reader)
        2 -> latestDeletionDate = zonedDateTimeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("latestDeletionDate", "latestDeletionDate", reader)
        3 -> {
          postponeIntervalsInSeconds = listOfIntAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("postponeIntervalsInSeconds", "postponeIntervalsInSeconds",
              reader)
          mask = mask and (0xfffffff7).toInt()
        }
        4 -> {
          privacyPolicyURL = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("privacyPolicyURL", "privacyPolicyURL", reader)
          mask = mask and (0xffffffef).toInt()
        }
        5 -> {
          termsOfServiceURL = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("termsOfServiceURL", "termsOfServiceURL", reader)
          mask = mask and (0xffffffdf).toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffc6 is -1 with bits 0, 3, 4 and 5 cleared, so all four defaulted fields appeared; the
    // dates carry no bit and are checked as required instead.
    if (mask == 0xffffffc6.toInt()) {
      // Non-null value for all parameters, call constructor directly.
      return RemoteDataTransferConfiguration(
        enabled = enabled!!,
        startDate = startDate ?: throw Util.missingProperty("startDate", "startDate", reader),
        latestDeletionDate = latestDeletionDate ?:
            throw Util.missingProperty("latestDeletionDate", "latestDeletionDate", reader),
        postponeIntervalsInSeconds = postponeIntervalsInSeconds!!,
        privacyPolicyURL = privacyPolicyURL!!,
        termsOfServiceURL = termsOfServiceURL!!
      )
    }
    // Reflectively invoke the synthetic defaults constructor.
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?: RemoteDataTransferConfiguration::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            ZonedDateTime::class.java, ZonedDateTime::class.java,
        List::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Set mask bits make the constructor use defaults, e.g. JSON with only enabled and both dates
    // leaves mask 0xfffffffe, giving an empty interval list and empty URLs.
    return localConstructor.newInstance(
        enabled,
        startDate ?: throw Util.missingProperty("startDate", "startDate", reader),
        latestDeletionDate ?:
            throw Util.missingProperty("latestDeletionDate", "latestDeletionDate", reader),
        postponeIntervalsInSeconds,
        privacyPolicyURL,
        termsOfServiceURL,
        mask,
        /*DefaultConstructorMarker*/null
    )
  }

  /**
   * Null values need a nullSafe wrapper; every field is written even when it holds its default.
   */
  override fun toJson(writer: JsonWriter, value_: RemoteDataTransferConfiguration?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("enabled")
    booleanAdapter.toJson(writer, value_.enabled)
    writer.name("startDate")
    zonedDateTimeAdapter.toJson(writer, value_.startDate)
    writer.name("latestDeletionDate")
    zonedDateTimeAdapter.toJson(writer, value_.latestDeletionDate)
    writer.name("postponeIntervalsInSeconds")
    listOfIntAdapter.toJson(writer, value_.postponeIntervalsInSeconds)
    writer.name("privacyPolicyURL")
    stringAdapter.toJson(writer, value_.privacyPolicyURL)
    writer.name("termsOfServiceURL")
    stringAdapter.toJson(writer, value_.termsOfServiceURL)
    writer.endObject()
  }
}
