/*
 * Moshi adapter for the event payload announcing a created match offer, a JSON object whose single
 * "matchOffer" key holds a full MatchOffer. This class only wraps and unwraps that one key.
 * Reading and writing the offer itself is left to the MatchOffer adapter taken from the given
 * Moshi instance.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.model.MatchOffer
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

public class MatchOfferBackendApi_Events_MatchOfferCreatedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<MatchOfferBackendApi.Events.MatchOfferCreatedData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("matchOffer")

    /**
     * Looked up once when this adapter is built and reused for every event that is read or
     * written.
     */
    private val matchOfferAdapter: JsonAdapter<MatchOffer> = moshi.adapter(MatchOffer::class.java,
        emptySet(), "matchOffer")

    public override fun toString(): String =
        "GeneratedJsonAdapter(MatchOfferBackendApi.Events.MatchOfferCreatedData)"

    public override
        fun fromJson(reader: JsonReader): MatchOfferBackendApi.Events.MatchOfferCreatedData {
        var matchOffer: MatchOffer? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Errors raised while parsing the nested offer come from matchOfferAdapter,
                    // and nothing here catches them.
                    matchOffer = matchOfferAdapter.fromJson(reader)
                    if (matchOffer == null) {
                        throw Util.unexpectedNull("matchOffer", "matchOffer", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the event object lacks "matchOffer", as in {"type":"x"}, the unknown key is skipped
        // and missingProperty is thrown here.
        return MatchOfferBackendApi.Events.MatchOfferCreatedData(
            matchOffer = matchOffer ?: throw Util.missingProperty("matchOffer", "matchOffer",
                reader)
        )
    }

    public override
        fun toJson(writer: JsonWriter, value_: MatchOfferBackendApi.Events.MatchOfferCreatedData?) {
        // Null events are refused, so wrap this adapter with nullSafe() where a null payload must
        // be written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("matchOffer")
        matchOfferAdapter.toJson(writer, value_.matchOffer)
        writer.endObject()
    }
}
