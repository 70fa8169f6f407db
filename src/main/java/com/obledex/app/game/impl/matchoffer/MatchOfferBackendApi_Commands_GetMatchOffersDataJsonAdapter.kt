/*
 * Reads and writes the payload that asks for match offers: a JSON object whose one key,
 * "selectors", holds an array of MatchOffersSelector values. Converting the elements is left to
 * whatever adapter the supplied Moshi instance resolves for List<MatchOffersSelector>. This class
 * handles only the surrounding object and its checks for null and missing keys.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOffersSelector
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

public class MatchOfferBackendApi_Commands_GetMatchOffersDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<MatchOfferBackendApi.Commands.GetMatchOffersData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("selectors")

    /**
     * Types.newParameterizedType carries the element type, so the adapter requested is for a list
     * of MatchOffersSelector rather than a raw List.
     */
    private val listOfMatchOffersSelectorAdapter: JsonAdapter<List<MatchOffersSelector>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MatchOffersSelector::class.java),
        emptySet(), "selectors")

    public override fun toString(): String =
        "GeneratedJsonAdapter(MatchOfferBackendApi.Commands.GetMatchOffersData)"

    public override
        fun fromJson(reader: JsonReader): MatchOfferBackendApi.Commands.GetMatchOffersData {
        var selectors: List<MatchOffersSelector>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    selectors = listOfMatchOffersSelectorAdapter.fromJson(reader)
                    // An empty array [] passes this check, and only a JSON null for "selectors" is
                    // rejected.
                    if (selectors == null) {
                        throw Util.unexpectedNull("selectors", "selectors", reader)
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
        // With {} as input the loop never runs, selectors stays null and missingProperty is
        // thrown.
        return MatchOfferBackendApi.Commands.GetMatchOffersData(
            selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader)
        )
    }

    public override
        fun toJson(writer: JsonWriter, value_: MatchOfferBackendApi.Commands.GetMatchOffersData?) {
        // Null input is refused here, so callers that may hold a null payload need the nullSafe()
        // wrapper named in the message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("selectors")
        listOfMatchOffersSelectorAdapter.toJson(writer, value_.selectors)
        writer.endObject()
    }
}
