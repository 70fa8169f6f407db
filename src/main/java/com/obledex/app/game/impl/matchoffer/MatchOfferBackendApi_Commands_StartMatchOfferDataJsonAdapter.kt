/*
 * Moshi adapter for the start-offer command payload, a JSON object holding only the string
 * "matchOfferId". Decoding collects the value while scanning the keys and constructs the payload
 * after the closing brace. Encoding emits that one key and nothing else.
 */
package com.obledex.app.game.impl.matchoffer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

public class MatchOfferBackendApi_Commands_StartMatchOfferDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<MatchOfferBackendApi.Commands.StartMatchOfferData>() {
    /**
     * selectName returns 0 for this name and -1 for any other, and the when in fromJson relies on
     * exactly those two results.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("matchOfferId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "matchOfferId")

    public override fun toString(): String =
        "GeneratedJsonAdapter(MatchOfferBackendApi.Commands.StartMatchOfferData)"

    public override
        fun fromJson(reader: JsonReader): MatchOfferBackendApi.Commands.StartMatchOfferData {
        var matchOfferId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    matchOfferId = stringAdapter.fromJson(reader)
                    // Rejects {"matchOfferId": null} at the point of reading, raising an error
                    // built from the reader's current position.
                    if (matchOfferId == null) {
                        throw Util.unexpectedNull("matchOfferId", "matchOfferId", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // For {"matchOfferId":"m","note":{"a":1}} the whole nested "note" object is
                    // skipped, which leaves "m".
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object {} reaches this point with matchOfferId still null, so missingProperty
        // is thrown.
        return MatchOfferBackendApi.Commands.StartMatchOfferData(
            matchOfferId = matchOfferId ?: throw
                    Util.missingProperty("matchOfferId", "matchOfferId", reader)
        )
    }

    public override
        fun toJson(writer: JsonWriter, value_: MatchOfferBackendApi.Commands.StartMatchOfferData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("matchOfferId")
        stringAdapter.toJson(writer, value_.matchOfferId)
        writer.endObject()
    }
}
