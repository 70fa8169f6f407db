/*
 * Reads and writes MatchOffersForActorSelector as a JSON object whose only key is "type". fromJson
 * skips unknown keys and records in a mask whether "type" appeared. If it did, it calls the plain
 * constructor. Otherwise it builds the object through the cached default-argument constructor, so
 * the declared default ForActor applies.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MatchOffersForActorSelectorJsonAdapter(
        moshi: Moshi
) : JsonAdapter<MatchOffersForActorSelector>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val matchOfferSelectorTypeAdapter: JsonAdapter<MatchOfferSelectorType> =
      moshi.adapter<MatchOfferSelectorType>(MatchOfferSelectorType::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<MatchOffersForActorSelector>? = null

  override fun toString(): String = "GeneratedJsonAdapter(MatchOffersForActorSelector)"

  override fun fromJson(reader: JsonReader): MatchOffersForActorSelector {
    var type: MatchOfferSelectorType? = null
    // Bit 0 stays set until "type" is read, and a set bit tells the defaults constructor to use
    // ForActor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
            type = this.matchOfferSelectorTypeAdapter.fromJson(reader)
            if (type == null) {
                throw Util.unexpectedNull("type", "type", reader)
            }
            // For example, -1 and 0xfffffffe gives -2, which marks "type" as supplied.
            mask0 = mask0 and 0xfffffffe.toInt()
        }

        -1 -> {
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A mask of -2 means a non-null type was read, so the cast below cannot fail.
    if (mask0 == 0xfffffffe.toInt()) {
      return MatchOffersForActorSelector(
          type = type as MatchOfferSelectorType
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          MatchOffersForActorSelector::class.java.getDeclaredConstructor(MatchOfferSelectorType::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // For input {} the type is null and the mask is -1, so the result is
      // MatchOffersForActorSelector(ForActor).
      return localConstructor.newInstance(type, mask0, null)
    }
  }

  /**
   * A null value throws here, so callers must wrap the adapter to write nulls.
   */
  override fun toJson(writer: JsonWriter, value_: MatchOffersForActorSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    this.matchOfferSelectorTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
