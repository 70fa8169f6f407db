/*
 * Converts a pool-match selector to and from a JSON object with the keys "type", "poolContext" and
 * "poolDateIsGT", handing each value to an adapter obtained from the supplied Moshi. fromJson
 * reads keys in any order and skips unknown ones. It also keeps a bit mask recording whether
 * "type" was seen. When it was, the constructor is called directly; otherwise a reflected
 * constructor that takes the mask is looked up once, cached in constructorRef and reused. toJson
 * writes all three keys in a fixed order.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.RemoteMatchApi.PoolMatchByPoolContextSelector
import com.obledex.app.core.business.game.RemoteMatchApi.PoolSelectorType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class RemoteMatchApi_PoolMatchByPoolContextSelectorJsonAdapter(moshi: Moshi) : JsonAdapter<PoolMatchByPoolContextSelector>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches 0 to 2 in
   * fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "poolContext",
      "poolDateIsGT")

  private val poolSelectorTypeAdapter: JsonAdapter<PoolSelectorType> =
      moshi.adapter(PoolSelectorType::class.java, emptySet(), "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "poolContext")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "poolDateIsGT")

  // Cached synthetic constructor, used when default values must be applied
  @Volatile
  private var constructorRef: Constructor<PoolMatchByPoolContextSelector>? = null
  public override fun fromJson(reader: JsonReader): PoolMatchByPoolContextSelector {
    var type: PoolSelectorType? = null
    var poolContext: String? = null
    var poolDateIsGT: Date? = null
    // -1 has every bit set, and a set bit tells the mask-taking constructor to use that
    // parameter's declared default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // type
          type = poolSelectorTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
          // Clear the null default bit for type
          mask = mask and -2
        }
        1 -> poolContext = nullableStringAdapter.fromJson(reader)
        2 -> poolDateIsGT = nullableDateAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equality with -2 means type was read, which is what makes the cast below hold.
    if (mask == -2) {
      @Suppress("UNCHECKED_CAST")
      return PoolMatchByPoolContextSelector(
        type = type as PoolSelectorType,
        poolContext = poolContext,
        poolDateIsGT = poolDateIsGT
      )
    } else {
      // The lookup runs only on the first call that reaches this branch; later calls reuse the
      // cached constructor.
      val localConstructor = this.constructorRef ?: PoolMatchByPoolContextSelector::class.java.getDeclaredConstructor(
          PoolSelectorType::class.java, String::class.java, Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments follow the looked-up signature: the three values, then the mask, then null for
      // the marker parameter.
      return localConstructor.newInstance(
          type,
          poolContext,
          poolDateIsGT,
          mask,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: PoolMatchByPoolContextSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    poolSelectorTypeAdapter.toJson(writer, value_.type)
    writer.name("poolContext")
    nullableStringAdapter.toJson(writer, value_.poolContext)
    writer.name("poolDateIsGT")
    nullableDateAdapter.toJson(writer, value_.poolDateIsGT)
    writer.endObject()
  }

  /**
   * The capacity of 67 is the exact length of the result: 21 characters of prefix, 45 of type name
   * and 1 closing parenthesis.
   */
  public override fun toString(): String = buildString(67) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.PoolMatchByPoolContextSelector")
      append(')')
  }
}
