/*
 * Reads and writes MatchOfferUpdatedData as a JSON object that holds only "matchOffer", and
 * delegates the nested offer to a MatchOffer adapter resolved once from Moshi. Parsing loops over
 * the object's names, stores a matched value, and discards unrecognised keys. Once the object is
 * closed, an absent offer becomes an error. Serialising writes the object, the name and the
 * delegated value, in that order.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.game.impl.matchoffer.MatchOfferBackendApi.Events
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class MatchOfferBackendApi_Events_MatchOfferUpdatedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<Events.MatchOfferUpdatedData>() {
  /**
   * Index 0 of these options corresponds to "matchOffer". Names outside the set come back as -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("matchOffer")

  private val matchOfferAdapter: JsonAdapter<MatchOffer> =
      moshi.adapter(MatchOffer::class.java, emptySet(), "matchOffer")

  override fun toString(): String = buildString(71) {
      append("GeneratedJsonAdapter(").append("MatchOfferBackendApi.Events.MatchOfferUpdatedData")
      append(')') }

  override fun fromJson(reader: JsonReader): Events.MatchOfferUpdatedData {
    var matchOffer: MatchOffer? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A present key whose value is null throws an unexpected-null error, so null and missing
          // are reported differently.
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
    // The null check happens only after endObject, so a missing key is detected only once the
    // whole object has been read.
    return Events.MatchOfferUpdatedData(
        matchOffer = matchOffer ?: throw Util.missingProperty("matchOffer", "matchOffer", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Events.MatchOfferUpdatedData?) {
    // This adapter never writes JSON null itself.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matchOffer")
    matchOfferAdapter.toJson(writer, value_.matchOffer)
    writer.endObject()
  }
}
