/*
 * Converts SupportSubscriptionConfiguration to and from JSON objects with the keys enabled and
 * currentSupportProject, handing each value to an adapter obtained from the Moshi instance. While
 * reading, a bitmask records which keys appeared so that absent ones take the data class defaults.
 * Writing always emits both keys.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SupportSubscriptionConfigurationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SupportSubscriptionConfiguration>() {
  /**
   * The index order here fixes the selectName results that fromJson handles: 0 for enabled and 1
   * for currentSupportProject.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("enabled", "currentSupportProject")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "enabled")

  private val nullableCurrentSupportProjectAdapter:
      JsonAdapter<SupportSubscriptionConfiguration.CurrentSupportProject?> =
      moshi.adapter(SupportSubscriptionConfiguration.CurrentSupportProject::class.java, emptySet(),
      "currentSupportProject")

  /**
   * Caches the constructor that applies defaults, looked up only when first needed; two threads
   * racing here would just repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SupportSubscriptionConfiguration>? = null

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("SupportSubscriptionConfiguration").append(')') }

  override fun fromJson(reader: JsonReader): SupportSubscriptionConfiguration {
    var enabled: Boolean? = false
    var currentSupportProject: SupportSubscriptionConfiguration.CurrentSupportProject? = null
    // Every bit starts set, meaning "use the default"; reading a key clears its bit, with bit 0
    // for enabled and bit 1 for currentSupportProject.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for enabled is rejected, unlike currentSupportProject, which may
          // be null.
          enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
              "enabled", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          currentSupportProject = nullableCurrentSupportProjectAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // When both keys were read, bits 0 and 1 are cleared from -1, leaving -4, so no defaults are
    // needed.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SupportSubscriptionConfiguration(
          enabled = enabled!!,
          currentSupportProject = currentSupportProject
      )
    }
    // Otherwise the constructor taking the mask and a marker fills in defaults for the set bits;
    // for example, with only enabled present the mask is -2, so bit 1 makes currentSupportProject
    // default to null.
    val localConstructor: Constructor<SupportSubscriptionConfiguration> = this.constructorRef ?:
        SupportSubscriptionConfiguration::class.java.getDeclaredConstructor(Boolean::class.java,
        SupportSubscriptionConfiguration.CurrentSupportProject::class.java, Int::class.java,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        enabled,
        currentSupportProject,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: SupportSubscriptionConfiguration?) {
    if (value_ == null) {
      // Null values are refused; callers must wrap the adapter with nullSafe to write them.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("enabled")
    booleanAdapter.toJson(writer, value_.enabled)
    writer.name("currentSupportProject")
    nullableCurrentSupportProjectAdapter.toJson(writer, value_.currentSupportProject)
    writer.endObject()
  }
}
