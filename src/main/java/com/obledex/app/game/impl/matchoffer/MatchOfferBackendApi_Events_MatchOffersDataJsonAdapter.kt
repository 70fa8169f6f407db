/*
 * Maps MatchOffersData to and from a JSON object whose only key, "matchOffers", holds an array of
 * offers. The array goes through a List<MatchOffer> adapter built from a parameterized type, and
 * that adapter in turn relies on Moshi's adapter for each element. Reading skips unknown keys and
 * requires the list after the object closes. Writing emits the one key with the serialised list.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.game.impl.matchoffer.MatchOfferBackendApi.Events
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class MatchOfferBackendApi_Events_MatchOffersDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<Events.MatchOffersData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("matchOffers")

  /**
   * The parameterized List type lets Moshi supply a collection adapter that reads a JSON array
   * element by element.
   */
  private val listOfMatchOfferAdapter: JsonAdapter<List<MatchOffer>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MatchOffer::class.java),
      emptySet(), "matchOffers")

  override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("MatchOfferBackendApi.Events.MatchOffersData")
      append(')') }

  override fun fromJson(reader: JsonReader): Events.MatchOffersData {
    var matchOffers: List<MatchOffer>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An empty array such as [] yields an empty list and passes this check. Only a literal
          // null throws here.
          matchOffers = listOfMatchOfferAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "matchOffers", "matchOffers", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Input with no "matchOffers" key, such as {"other":2}, skips "other" and then throws at this
    // point.
    return Events.MatchOffersData(
        matchOffers = matchOffers ?: throw Util.missingProperty("matchOffers", "matchOffers",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Events.MatchOffersData?) {
    // A null value is refused rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matchOffers")
    // The list is written as a JSON array inside the object, under the name just emitted.
    listOfMatchOfferAdapter.toJson(writer, value_.matchOffers)
    writer.endObject()
  }
}
