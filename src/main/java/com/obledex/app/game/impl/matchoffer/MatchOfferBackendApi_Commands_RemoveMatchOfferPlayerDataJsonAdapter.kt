/*
 * Converts the remove-player command payload to and from its Kotlin value; the payload is a JSON
 * object with the string keys "matchOfferId" and "userId". Both fields share one String adapter.
 * fromJson accepts the keys in any order, while toJson writes matchOfferId first and userId
 * second.
 */
package com.obledex.app.game.impl.matchoffer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

public class MatchOfferBackendApi_Commands_RemoveMatchOfferPlayerDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<MatchOfferBackendApi.Commands.RemoveMatchOfferPlayerData>() {
    /**
     * Index 0 is "matchOfferId" and index 1 is "userId". If this list is reordered, the when
     * branches in fromJson must be reordered to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("matchOfferId", "userId")

    /**
     * This one adapter also decodes and encodes userId, since both fields are plain strings with
     * no qualifiers.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "matchOfferId")

    public override fun toString(): String =
        "GeneratedJsonAdapter(MatchOfferBackendApi.Commands.RemoveMatchOfferPlayerData)"

    public override
        fun fromJson(reader: JsonReader): MatchOfferBackendApi.Commands.RemoveMatchOfferPlayerData {
        var matchOfferId: String? = null
        var userId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    matchOfferId = stringAdapter.fromJson(reader)
                    if (matchOfferId == null) {
                        throw Util.unexpectedNull("matchOfferId", "matchOfferId", reader)
                    }
                }
                // Input such as {"userId":"u","matchOfferId":"m"} reaches this branch first and
                // still yields matchOfferId "m" and userId "u".
                1 -> {
                    userId = stringAdapter.fromJson(reader)
                    if (userId == null) {
                        throw Util.unexpectedNull("userId", "userId", reader)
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
        // The two checks run in argument order, so when both keys are absent the error names
        // matchOfferId.
        return MatchOfferBackendApi.Commands.RemoveMatchOfferPlayerData(
            matchOfferId = matchOfferId ?: throw
                    Util.missingProperty("matchOfferId", "matchOfferId", reader),
            userId = userId ?: throw Util.missingProperty("userId", "userId", reader)
        )
    }

    public override
        fun toJson(writer: JsonWriter, value_: MatchOfferBackendApi.Commands.RemoveMatchOfferPlayerData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("matchOfferId")
        stringAdapter.toJson(writer, value_.matchOfferId)
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.endObject()
    }
}
