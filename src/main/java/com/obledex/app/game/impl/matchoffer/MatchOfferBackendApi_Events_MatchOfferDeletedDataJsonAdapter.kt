/*
 * Converts MatchOfferDeletedData to and from a JSON object with one key, "matchOffer", and hands
 * the nested value to a MatchOffer adapter that it takes from the Moshi instance at construction.
 * Reading walks the object's names, keeps the "matchOffer" value, and skips every other key along
 * with its value. It then requires that field before it builds the result. Writing always emits
 * exactly that one key.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.game.impl.matchoffer.MatchOfferBackendApi.Events
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class MatchOfferBackendApi_Events_MatchOfferDeletedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<Events.MatchOfferDeletedData>() {
  /**
   * Encodes the single name in advance, so selectName returns 0 for "matchOffer" and -1 for any
   * other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("matchOffer")

  private val matchOfferAdapter: JsonAdapter<MatchOffer> =
      moshi.adapter(MatchOffer::class.java, emptySet(), "matchOffer")

  override fun toString(): String = buildString(71) {
      append("GeneratedJsonAdapter(").append("MatchOfferBackendApi.Events.MatchOfferDeletedData").append(')') }

  override fun fromJson(reader: JsonReader): Events.MatchOfferDeletedData {
    var matchOffer: MatchOffer? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here at once rather than counting as absent. If the key
          // repeats, the later value overwrites the earlier one.
          matchOffer = matchOfferAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchOffer",
              "matchOffer", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key never appeared, for example with input {}, the reader throws a missing-property
    // error instead of building the object.
    return Events.MatchOfferDeletedData(
        matchOffer = matchOffer ?: throw Util.missingProperty("matchOffer", "matchOffer", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Events.MatchOfferDeletedData?) {
    // Null is rejected outright. Per the message, a nullSafe() wrapper is what writes JSON null
    // instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matchOffer")
    matchOfferAdapter.toJson(writer, value_.matchOffer)
    writer.endObject()
  }
}
