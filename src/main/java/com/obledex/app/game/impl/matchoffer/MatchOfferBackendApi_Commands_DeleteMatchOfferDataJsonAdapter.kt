/*
 * Converts the delete-offer command payload between a JSON object holding one string under
 * "matchOfferId" and its Kotlin value, using Moshi. fromJson walks the object's keys, matches each
 * against options and reads the value through stringAdapter, and builds the payload only after the
 * object is closed. toJson writes that same single key back.
 */
package com.obledex.app.game.impl.matchoffer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

public class MatchOfferBackendApi_Commands_DeleteMatchOfferDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<MatchOfferBackendApi.Commands.DeleteMatchOfferData>() {
    /**
     * The position of each name here is the index that selectName returns, so "matchOfferId" maps
     * to 0 and any other name maps to -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("matchOfferId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "matchOfferId")

    public override fun toString(): String =
        "GeneratedJsonAdapter(MatchOfferBackendApi.Commands.DeleteMatchOfferData)"

    public override
        fun fromJson(reader: JsonReader): MatchOfferBackendApi.Commands.DeleteMatchOfferData {
        var matchOfferId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    matchOfferId = stringAdapter.fromJson(reader)
                    // An explicit JSON null, as in {"matchOfferId": null}, fails here instead of
                    // being treated like an absent key.
                    if (matchOfferId == null) {
                        throw Util.unexpectedNull("matchOfferId", "matchOfferId", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also skips nested objects or arrays, so extra fields of any shape
                    // are tolerated.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key is only detected after endObject, and if the key appears twice, the last
        // value read wins.
        return MatchOfferBackendApi.Commands.DeleteMatchOfferData(
            matchOfferId = matchOfferId ?: throw
                    Util.missingProperty("matchOfferId", "matchOfferId", reader)
        )
    }

    public override
        fun toJson(writer: JsonWriter, value_: MatchOfferBackendApi.Commands.DeleteMatchOfferData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("matchOfferId")
        stringAdapter.toJson(writer, value_.matchOfferId)
        writer.endObject()
    }
}
