/*
 * Converts RemoteTournamentProgress to and from a JSON object through Moshi. fromJson accepts keys
 * in any order: it matches each name against options by index and stores the value in a nullable
 * local. After the object closes, it builds the instance and throws if userId, tournamentId,
 * eligible or points never appeared. toJson writes all five fields in a fixed order. The three
 * delegate adapters are created once from the Moshi instance at construction and are used for both
 * reading and writing.
 */
package com.obledex.app.feature.tournament.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteTournamentProgressJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteTournamentProgress>() {

    /**
     * The order of these names fixes the index that selectName returns, and the when in fromJson
     * matches on those indexes, so reordering this list means changing both.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "userId",
            "tournamentId",
            "eligible",
            "points",
            "canBuyOnFire"
        )


    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "userId")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "eligible")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "points")

    override fun toString(): String =
        buildString(46) {
            append("GeneratedJsonAdapter(")
            append("RemoteTournamentProgress")
            append(')')
        }

    override fun fromJson(reader: JsonReader): RemoteTournamentProgress {
        var userId: String? = null
        var tournamentId: String? = null
        var eligible: Boolean? = null
        var points: Int? = null
        // canBuyOnFire starts as false, so a missing key gives false, the same as the data class
        // default, while an explicit JSON null still throws below.
        var canBuyOnFire: Boolean = false

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key that is not in options.
            when (reader.selectName(options)) {
                0 -> userId =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userId", "userId", reader)

                1 -> tournamentId =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tournamentId", "tournamentId", reader)

                2 -> eligible =
                    booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("eligible", "eligible", reader)

                3 -> points =
                    intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("points", "points", reader)

                4 -> canBuyOnFire =
                    booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("canBuyOnFire", "canBuyOnFire", reader)

                -1 -> {
                    // An unknown key is skipped along with its value, so extra fields in a payload
                    // are ignored instead of causing a failure.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key that appears twice keeps the last value read; for example,
        // {"userId":"a","tournamentId":"t","eligible":true} has no points, so it throws
        // missingProperty for points.
        return RemoteTournamentProgress(
            userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
            tournamentId = tournamentId
                ?: throw Util.missingProperty("tournamentId", "tournamentId", reader),
            eligible = eligible
                ?: throw Util.missingProperty("eligible", "eligible", reader),
            points = points
                ?: throw Util.missingProperty("points", "points", reader),
            canBuyOnFire = canBuyOnFire
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteTournamentProgress?) {
        // A null value throws here instead of being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)

        writer.name("tournamentId")
        stringAdapter.toJson(writer, value_.tournamentId)

        writer.name("eligible")
        booleanAdapter.toJson(writer, value_.eligible)

        writer.name("points")
        intAdapter.toJson(writer, value_.points)

        writer.name("canBuyOnFire")
        booleanAdapter.toJson(writer, value_.canBuyOnFire)

        writer.endObject()
    }
}
