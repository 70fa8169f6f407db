/*
 * Converts AppConfiguration.MatchEmojis to and from a JSON object holding a string collection and
 * two integers. fromJson rejects explicit nulls and records each supplied key as a cleared mask
 * bit. It picks the plain constructor only when all three keys were read; any absent key sends it
 * through the cached defaults constructor. toJson always writes the three keys in the same order.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AppConfiguration_MatchEmojisJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppConfiguration.MatchEmojis>() {
  private val options: JsonReader.Options = JsonReader.Options.of("availableEmojis", "maxLength",
      "timeoutInSeconds")

  /**
   * Built with Types.newParameterizedType so that the Moshi instance supplies an adapter for
   * Collection<String> rather than for a raw collection.
   */
  private val collectionOfStringAdapter: JsonAdapter<Collection<String>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, String::class.java),
      emptySet(), "availableEmojis")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "maxLength")

  @Volatile
  private var constructorRef: Constructor<AppConfiguration.MatchEmojis>? = null

  public override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("AppConfiguration.MatchEmojis").append(')') }

  public override fun fromJson(reader: JsonReader): AppConfiguration.MatchEmojis {
    // Stays null until the key is read; an absent value is handled by its mask bit, not by this
    // null.
    var availableEmojis: Collection<String>? = null
    var maxLength: Int = 0
    var timeoutInSeconds: Int = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws here, and only a non-null collection reaches the line that clears
          // bit 0.
          availableEmojis = collectionOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("availableEmojis", "availableEmojis", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          val value = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxLength",
              "maxLength", reader)
          maxLength = value
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          val value = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeoutInSeconds",
              "timeoutInSeconds", reader)
          timeoutInSeconds = value
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 clears bits 0 to 2, so all three keys were read; this is also why the cast below
    // holds.
    if (mask0 == 0xfffffff8.toInt()) {
      return AppConfiguration.MatchEmojis(
        availableEmojis = availableEmojis as Collection<String>,
        maxLength = maxLength,
        timeoutInSeconds = timeoutInSeconds
      )
    }
    // On this path availableEmojis may still be null, but its set bit tells the constructor to use
    // the default instead. For example, a body with only maxLength gives 0xfffffffd, so
    // availableEmojis and timeoutInSeconds take their defaults.
    val localConstructor: Constructor<AppConfiguration.MatchEmojis> = this.constructorRef ?:
        AppConfiguration.MatchEmojis::class.java.getDeclaredConstructor(Collection::class.java,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    return localConstructor.newInstance(
      availableEmojis,
      maxLength,
      timeoutInSeconds,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AppConfiguration.MatchEmojis?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("availableEmojis")
    collectionOfStringAdapter.toJson(writer, value_.availableEmojis)
    writer.name("maxLength")
    intAdapter.toJson(writer, value_.maxLength)
    writer.name("timeoutInSeconds")
    intAdapter.toJson(writer, value_.timeoutInSeconds)
    writer.endObject()
  }
}
