/*
 * Converts VotableMatchGlobalProgressAggregation to and from a JSON object with eight keys, using
 * five Moshi adapters fetched once in the constructor. Several properties share one adapter:
 * intAdapter serves version, playerCount and congratulations, and dateAdapter serves both dates,
 * so changing how one of them is encoded changes the others. fromJson fills nullable locals as
 * keys arrive in any order and builds the object only after endObject, so every key is required
 * and none may be null. toJson writes all eight keys in the same order as the options list.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Date

class VotableMatchGlobalProgressAggregationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VotableMatchGlobalProgressAggregation>() {
    /**
     * Each name's index here is its branch number in fromJson; for instance, "votes" is 6 and
     * "congratulations" is 7, so inserting a name shifts every later branch.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "challengeId",
            "version",
            "type",
            "updateDate",
            "creationDate",
            "playerCount",
            "votes",
            "congratulations",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "challengeId",
        )

    /**
     * This adapter is shared by version, playerCount and congratulations, so all three are read
     * and written through the same integer handling.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet(),
            "version",
        )

    private val challengeTypeAdapter: JsonAdapter<ChallengeType> =
        moshi.adapter(
            ChallengeType::class.java,
            emptySet(),
            "type",
        )

    /**
     * Moshi has no built-in Date adapter, so this lookup relies on one registered with the Moshi
     * instance passed in; it serves both updateDate and creationDate.
     */
    private val dateAdapter: JsonAdapter<Date> =
        moshi.adapter(
            Date::class.java,
            emptySet(),
            "updateDate",
        )

    /**
     * Int::class.javaObjectType gives java.lang.Integer, because a type argument of a
     * parameterized Map type must be a boxed class, not primitive int.
     */
    private val mapOfStringIntAdapter: JsonAdapter<Map<String, Int>> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Int::class.javaObjectType,
            ),
            emptySet(),
            "votes",
        )

    /**
     * The capacity 59 equals the length of
     * GeneratedJsonAdapter(VotableMatchGlobalProgressAggregation): 21 prefix characters, 37 for
     * the class name and one closing parenthesis.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String =
        buildString(59) { append("GeneratedJsonAdapter(").append("VotableMatchGlobalProgressAggregation").append(')') }

    override fun fromJson(reader: JsonReader): VotableMatchGlobalProgressAggregation {
        var challengeId: String? = null
        var version: Int? = null
        var type: ChallengeType? = null
        var updateDate: Date? = null
        var creationDate: Date? = null
        var playerCount: Int? = null
        var votes: Map<String, Int>? = null
        var congratulations: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any known key throws at once, naming the key and the reader's
                // path; a repeated key keeps only its last value.
                0 ->
                    challengeId =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("challengeId", "challengeId", reader)

                1 ->
                    version =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("version", "version", reader)

                2 ->
                    type =
                        challengeTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("type", "type", reader)

                3 ->
                    updateDate =
                        dateAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("updateDate", "updateDate", reader)

                4 ->
                    creationDate =
                        dateAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("creationDate", "creationDate", reader)

                5 ->
                    playerCount =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("playerCount", "playerCount", reader)

                // Vote counts go through Moshi's integer reading, so a non-integer count such as
                // 1.5 fails here.
                6 ->
                    votes =
                        mapOfStringIntAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("votes", "votes", reader)

                7 ->
                    congratulations =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("congratulations", "congratulations", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject runs before the missing-key checks, so an absent key is reported only after
        // the whole object is read; for example, an object without playerCount fails on
        // playerCount even when the other seven keys are valid.
        reader.endObject()
        return VotableMatchGlobalProgressAggregation(
            challengeId = challengeId ?: throw Util.missingProperty("challengeId", "challengeId", reader),
            version = version ?: throw Util.missingProperty("version", "version", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            updateDate = updateDate ?: throw Util.missingProperty("updateDate", "updateDate", reader),
            creationDate = creationDate ?: throw Util.missingProperty("creationDate", "creationDate", reader),
            playerCount = playerCount ?: throw Util.missingProperty("playerCount", "playerCount", reader),
            votes = votes ?: throw Util.missingProperty("votes", "votes", reader),
            congratulations = congratulations ?: throw Util.missingProperty("congratulations", "congratulations", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: VotableMatchGlobalProgressAggregation?,
    ) {
        // Null is rejected instead of being written as JSON null; wrapping this adapter with
        // nullSafe() handles null before this method is called.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("challengeId")
        stringAdapter.toJson(writer, value_.challengeId)
        writer.name("version")
        intAdapter.toJson(writer, value_.version)
        writer.name("type")
        challengeTypeAdapter.toJson(writer, value_.type)
        writer.name("updateDate")
        dateAdapter.toJson(writer, value_.updateDate)
        writer.name("creationDate")
        dateAdapter.toJson(writer, value_.creationDate)
        writer.name("playerCount")
        intAdapter.toJson(writer, value_.playerCount)
        writer.name("votes")
        mapOfStringIntAdapter.toJson(writer, value_.votes)
        writer.name("congratulations")
        intAdapter.toJson(writer, value_.congratulations)
        writer.endObject()
    }
}
