/*
 * Reads and writes VotableMatchConfiguration as a JSON object with the keys
 * challengeConfigurationId, type and gamePackageIds, passing each value to a Moshi adapter fetched
 * once at construction. fromJson fills nullable locals as the keys arrive in any order and builds
 * the object only after the whole JSON object is read. A JSON null fails at its own key, while an
 * absent key fails only at the end. toJson writes the same three keys in a fixed order and rejects
 * a null value.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class VotableMatchConfigurationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VotableMatchConfiguration>() {
    /**
     * selectName returns a key's position in this list, so the when branches 0, 1 and 2 must keep
     * the same order as these names; for example, the key "type" selects branch 1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "challengeConfigurationId",
            "type",
            "gamePackageIds",
        )

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "challengeConfigurationId",
        )

    private val challengeTypeAdapter: JsonAdapter<ChallengeType> =
        moshi.adapter(
            ChallengeType::class.java,
            emptySet(),
            "type",
        )

    /**
     * The list type is built with Types.newParameterizedType because the List class literal alone
     * would lose its String element type.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "gamePackageIds",
        )

    /**
     * The capacity 47 is the exact length of GeneratedJsonAdapter(VotableMatchConfiguration): 21
     * characters of prefix, 25 of class name and the closing parenthesis.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String =
        buildString(47) { append("GeneratedJsonAdapter(").append("VotableMatchConfiguration").append(')') }

    override fun fromJson(reader: JsonReader): VotableMatchConfiguration {
        var challengeConfigurationId: String? = null
        var type: ChallengeType? = null
        var gamePackageIds: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key repeats, the later value overwrites the earlier one; an explicit JSON
                // null throws here instead of being treated as absent.
                0 ->
                    challengeConfigurationId =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "challengeConfigurationId",
                                "challengeConfigurationId",
                                reader,
                            )

                1 ->
                    type =
                        challengeTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("type", "type", reader)

                2 ->
                    gamePackageIds =
                        listOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "gamePackageIds",
                                "gamePackageIds",
                                reader,
                            )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // A key that never appeared leaves its local null, and the missingProperty checks below
        // turn that into an error naming the property and the reader's path.
        reader.endObject()
        return VotableMatchConfiguration(
            challengeConfigurationId =
                challengeConfigurationId
                    ?: throw Util.missingProperty(
                        "challengeConfigurationId",
                        "challengeConfigurationId",
                        reader,
                    ),
            type =
                type
                    ?: throw Util.missingProperty(
                        "type",
                        "type",
                        reader,
                    ),
            gamePackageIds =
                gamePackageIds
                    ?: throw Util.missingProperty(
                        "gamePackageIds",
                        "gamePackageIds",
                        reader,
                    ),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: VotableMatchConfiguration?,
    ) {
        // Callers that need null written must wrap this adapter with nullSafe(), which handles
        // null before this method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("challengeConfigurationId")
        stringAdapter.toJson(writer, value_.challengeConfigurationId)
        writer.name("type")
        challengeTypeAdapter.toJson(writer, value_.type)
        writer.name("gamePackageIds")
        listOfStringAdapter.toJson(writer, value_.gamePackageIds)
        writer.endObject()
    }
}
