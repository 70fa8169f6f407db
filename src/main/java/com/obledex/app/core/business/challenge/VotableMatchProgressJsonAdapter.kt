/*
 * Converts VotableMatchProgress to and from a JSON object with Moshi. The constructor builds one
 * adapter per field type from the given Moshi instance, and both directions reuse them. fromJson
 * reads keys in any order, matches each one to a branch by its index in options, and builds the
 * object after the loop, failing if a required field is absent or null. toJson writes all seven
 * keys in a fixed order, including the nullable ones.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class VotableMatchProgressJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VotableMatchProgress>() {

    /**
     * selectName returns an index into this list, so positions 0 to 6 must stay aligned with the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId",
            "challengeId", "type", "updateDate", "resultAcknowledged", "vote",
            "congratulated")

    /**
     * Serves both userId and challengeId, which are required and non-null.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "userId")

    private val challengeTypeAdapter: JsonAdapter<ChallengeType> =
        moshi.adapter(ChallengeType::class.java, emptySet(), "type")

    private val nullableDateAdapter: JsonAdapter<Date?> =
        moshi.adapter(Date::class.java, emptySet(), "updateDate")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "resultAcknowledged")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "vote")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "congratulated")

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("VotableMatchProgress").append(')')
    }

    override fun fromJson(reader: JsonReader): VotableMatchProgress {
        var userId: String? = null
        var challengeId: String? = null
        var type: ChallengeType? = null
        var updateDate: Date? = null
        var resultAcknowledged: Boolean? = null
        var vote: String? = null
        // Every local starts as null, so a null after the loop means the key never appeared. The
        // required fields are checked when the object is constructed.
        var congratulated: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field fails right here. This error is
                // separate from the missing-key error raised during construction.
                0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userId", "userId", reader)

                1 -> challengeId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("challengeId", "challengeId", reader)

                2 -> type = challengeTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type", "type", reader)

                // Nullable fields accept JSON null. An absent key and a null value both leave the
                // field null.
                3 -> updateDate = nullableDateAdapter.fromJson(reader)
                4 -> resultAcknowledged = nullableBooleanAdapter.fromJson(reader)
                5 -> vote = nullableStringAdapter.fromJson(reader)
                6 -> congratulated = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "congratulated", "congratulated", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value moves the reader past the whole unknown
                    // entry to the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: if the input has no congratulated key, the value stays null and construction
        // throws missingProperty rather than defaulting to false.
        return VotableMatchProgress(
            userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
            challengeId = challengeId ?: throw Util.missingProperty("challengeId", "challengeId",
                    reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            updateDate = updateDate,
            resultAcknowledged = resultAcknowledged,
            vote = vote,
            congratulated = congratulated ?: throw Util.missingProperty("congratulated",
                    "congratulated", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: VotableMatchProgress?) {
        if (value_ == null) {
            // Null is rejected here. Wrapping this adapter with nullSafe() writes JSON null
            // instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("challengeId")
        stringAdapter.toJson(writer, value_.challengeId)
        writer.name("type")
        challengeTypeAdapter.toJson(writer, value_.type)
        writer.name("updateDate")
        // When the writer has serializeNulls off, a null value drops this key from the output.
        nullableDateAdapter.toJson(writer, value_.updateDate)
        writer.name("resultAcknowledged")
        nullableBooleanAdapter.toJson(writer, value_.resultAcknowledged)
        writer.name("vote")
        nullableStringAdapter.toJson(writer, value_.vote)
        writer.name("congratulated")
        booleanAdapter.toJson(writer, value_.congratulated)
        writer.endObject()
    }
}
