/*
 * Converts the update command payload to and from its Kotlin value; the payload is a JSON object
 * pairing the string "matchOfferId" with an "update" object of UpdatableMatchOfferAttributes. The
 * identifier goes through a String adapter. The attributes go through whatever adapter Moshi
 * supplies for UpdatableMatchOfferAttributes, so that adapter decides the shape of the nested
 * object. When reading, both keys must be present and non-null.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.model.UpdatableMatchOfferAttributes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

public class MatchOfferBackendApi_Commands_UpdateMatchOfferDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<MatchOfferBackendApi.Commands.UpdateMatchOfferData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("matchOfferId", "update")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "matchOfferId")

    /**
     * Resolved once when this adapter is built and reused on every call, so the nested attributes
     * follow the same rules in both directions.
     */
    private val updatableMatchOfferAttributesAdapter:
            JsonAdapter<UpdatableMatchOfferAttributes> =
            moshi.adapter(UpdatableMatchOfferAttributes::class.java, emptySet(), "update")

    public override fun toString(): String =
        "GeneratedJsonAdapter(MatchOfferBackendApi.Commands.UpdateMatchOfferData)"

    public override
        fun fromJson(reader: JsonReader): MatchOfferBackendApi.Commands.UpdateMatchOfferData {
        var matchOfferId: String? = null
        var update: UpdatableMatchOfferAttributes? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    matchOfferId = stringAdapter.fromJson(reader)
                    if (matchOfferId == null) {
                        throw Util.unexpectedNull("matchOfferId", "matchOfferId", reader)
                    }
                }
                1 -> {
                    // The whole nested value is handed to the attributes adapter, which consumes
                    // it before the loop reads the next key.
                    update = updatableMatchOfferAttributesAdapter.fromJson(reader)
                    // Only a JSON null is rejected here, and whether an empty object {} is
                    // accepted depends on the attributes adapter.
                    if (update == null) {
                        throw Util.unexpectedNull("update", "update", reader)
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
        // matchOfferId is checked before update, so input lacking both keys reports matchOfferId
        // as missing.
        return MatchOfferBackendApi.Commands.UpdateMatchOfferData(
            matchOfferId = matchOfferId ?: throw
                    Util.missingProperty("matchOfferId", "matchOfferId", reader),
            update = update ?: throw Util.missingProperty("update", "update", reader)
        )
    }

    public override
        fun toJson(writer: JsonWriter, value_: MatchOfferBackendApi.Commands.UpdateMatchOfferData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("matchOfferId")
        stringAdapter.toJson(writer, value_.matchOfferId)
        // The output key order is fixed as matchOfferId, then update, whatever order the keys had
        // when read.
        writer.name("update")
        updatableMatchOfferAttributesAdapter.toJson(writer, value_.update)
        writer.endObject()
    }
}
