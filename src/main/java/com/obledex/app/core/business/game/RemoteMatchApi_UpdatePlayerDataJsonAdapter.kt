/*
 * Reads and writes RemoteMatchApi.UpdatePlayerData as a JSON object with the keys matchId, round
 * and greetingAnimation, using Moshi. fromJson scans the object once, keeps each recognised value
 * in a nullable local and builds the value only after endObject, so that absent keys can be
 * reported. toJson emits the same keys in a fixed order through the same per-type adapters, which
 * are looked up once when this adapter is constructed.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteMatchApi_UpdatePlayerDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<RemoteMatchApi.UpdatePlayerData>() {
    override fun toString(): String {
        // 53 is the exact length of the result: 21 for GeneratedJsonAdapter(, 31 for the type name
        // and 1 for the parenthesis.
        val sb = StringBuilder(53)
        sb.append("GeneratedJsonAdapter").append('(').append("RemoteMatchApi.UpdatePlayerData")
        sb.append(')')
        return sb.toString()
    }

    /**
     * Each name's position is the index that selectName returns and that the when branches test
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round", "greetingAnimation")

    /**
     * This one String adapter serves both matchId and greetingAnimation.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "matchId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
            emptySet(), "round")

    override fun fromJson(reader: JsonReader): RemoteMatchApi.UpdatePlayerData {
        var matchId: String? = null
        var round: Int? = null
        var greetingAnimation: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> matchId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("matchId", "matchId", reader)
                1 -> round = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("round", "round", reader)
                // An explicit JSON null fails at once, and a repeated key keeps only its last
                // value.
                2 -> greetingAnimation = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("greetingAnimation", "greetingAnimation", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Input key order is free, and any of the three keys that is absent throws an error that
        // names it.
        return RemoteMatchApi.UpdatePlayerData(
                matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                round = round ?: throw Util.missingProperty("round", "round", reader),
                greetingAnimation = greetingAnimation ?: throw Util.missingProperty("greetingAnimation", "greetingAnimation", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.UpdatePlayerData?) {
        // A null value fails before beginObject, so nothing partial is written.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("matchId")
        stringAdapter.toJson(writer, value_.matchId)
        writer.name("round")
        intAdapter.toJson(writer, value_.round)
        writer.name("greetingAnimation")
        stringAdapter.toJson(writer, value_.greetingAnimation)
        writer.endObject()
    }
}
