/*
 * Reads and writes MatchOffersByMatchOfferIdSelector as a JSON object with the keys "type" and
 * "matchOfferId", using a delegate adapter for each. fromJson walks the object's keys and uses a
 * bit mask to record whether "type" appeared. If it did, it calls the plain constructor. If it did
 * not, it calls the class's default-argument constructor through reflection, and that lookup is
 * cached in constructorRef. toJson always writes both keys in a fixed order.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MatchOffersByMatchOfferIdSelectorJsonAdapter(
        moshi: Moshi
) : JsonAdapter<MatchOffersByMatchOfferIdSelector>() {
  /**
   * The order of these names sets the indexes that selectName returns: 0 for "type", 1 for
   * "matchOfferId", and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "matchOfferId")

  private val matchOfferSelectorTypeAdapter: JsonAdapter<MatchOfferSelectorType> =
      moshi.adapter<MatchOfferSelectorType>(MatchOfferSelectorType::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "matchOfferId")

  @Volatile
  private var constructorRef: Constructor<MatchOffersByMatchOfferIdSelector>? = null

  override fun toString(): String = "GeneratedJsonAdapter(MatchOffersByMatchOfferIdSelector)"

  override fun fromJson(reader: JsonReader): MatchOffersByMatchOfferIdSelector {
    var type: MatchOfferSelectorType? = null
    var matchOfferId: String? = null
    // Every bit starts set, and a set bit asks the defaults constructor to use the declared
    // default for that parameter. Bit 0 belongs to "type". "matchOfferId" has no bit, so it must
    // always be present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
            type = this.matchOfferSelectorTypeAdapter.fromJson(reader)
            if (type == null) {
                throw Util.unexpectedNull("type", "type", reader)
            }
            // Clearing bit 0 turns -1 into 0xfffffffe, which is -2.
            mask0 = mask0 and 0xfffffffe.toInt()
        }

        1 -> {
            matchOfferId = this.stringAdapter.fromJson(reader)
            if (matchOfferId == null) {
                throw Util.unexpectedNull("matchOfferId", "matchOfferId", reader)
            }
        }

        -1 -> {
            // Unknown keys are skipped together with their values, so extra fields never fail the
            // read.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A mask of -2 means "type" was read and is non-null, so the cast below cannot fail.
    if (mask0 == 0xfffffffe.toInt()) {
      if (matchOfferId == null) {
          throw Util.missingProperty("matchOfferId", "matchOfferId", reader)
      }
      return MatchOffersByMatchOfferIdSelector(
          type = type as MatchOfferSelectorType,
          matchOfferId = matchOfferId
      )
    } else {
      // The reflective lookup runs only once per adapter. @Volatile lets other threads see the
      // cached constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          MatchOffersByMatchOfferIdSelector::class.java.getDeclaredConstructor(MatchOfferSelectorType::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Here type is null and the mask is still -1, so the constructor substitutes the class's own
      // default for it.
      return localConstructor.newInstance(type,
          matchOfferId ?: throw Util.missingProperty("matchOfferId", "matchOfferId", reader),
          mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: MatchOffersByMatchOfferIdSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    this.matchOfferSelectorTypeAdapter.toJson(writer, value_.type)
    writer.name("matchOfferId")
    this.stringAdapter.toJson(writer, value_.matchOfferId)
    writer.endObject()
  }
}
