/*
 * Reads and writes ChallengesData as a JSON object with one required "challenges" array of
 * Challenge values. Parsing skips unknown names, fails on an explicit null array, and fails after
 * endObject if the key never appeared; an empty array is accepted. Writing emits the list through
 * an adapter Moshi builds for List<Challenge>, which delegates each element to the Challenge
 * adapter.
 */
package com.obledex.app.challenge.implementation

import com.obledex.app.core.business.challenge.Challenge
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteChallengeApi_ChallengesDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteChallengeApi.ChallengesData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("challenges")

    /**
     * Built once per adapter instance, so every call reuses the same element adapter.
     */
    private val listOfChallengeAdapter: JsonAdapter<List<Challenge>> = moshi.adapter(Types.newParameterizedType(List::class.java, Challenge::class.java), emptySet(), "challenges")

    override fun toString(): String = "GeneratedJsonAdapter(${"RemoteChallengeApi.ChallengesData"})"

    override fun fromJson(reader: JsonReader): RemoteChallengeApi.ChallengesData {
        var challenges: List<Challenge>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    challenges = listOfChallengeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("challenges",
                            "challenges", reader)
                }
            }
        }

        reader.endObject()
        // Construction happens only after the closing brace is consumed, so the reader sits past
        // this object whether the call returns or throws missingProperty.
        return RemoteChallengeApi.ChallengesData(challenges ?: throw Util.missingProperty("challenges",
                "challenges", reader))
    }

    override fun toJson(writer: JsonWriter, value_: RemoteChallengeApi.ChallengesData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("challenges")
        listOfChallengeAdapter.toJson(writer, value_.challenges)
        writer.endObject()
    }
}
