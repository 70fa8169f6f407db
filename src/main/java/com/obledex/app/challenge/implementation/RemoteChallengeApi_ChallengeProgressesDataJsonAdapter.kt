/*
 * Maps ChallengeProgressesData to a JSON object whose only field, "challengeProgresses", is an
 * array of ChallengeProgress. The list adapter is built from a parameterized List type, so Moshi
 * decodes each element with the ChallengeProgress adapter. A null or absent array is an error,
 * while an empty array is accepted and yields an empty list. Names other than
 * "challengeProgresses" are skipped with their values.
 */
package com.obledex.app.challenge.implementation

import com.obledex.app.core.business.challenge.ChallengeProgress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteChallengeApi_ChallengeProgressesDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteChallengeApi.ChallengeProgressesData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("challengeProgresses")

    private val listOfChallengeProgressAdapter: JsonAdapter<List<ChallengeProgress>> = moshi.adapter(Types.newParameterizedType(List::class.java, ChallengeProgress::class.java), emptySet(), "challengeProgresses")

    override fun toString(): String = "GeneratedJsonAdapter(${"RemoteChallengeApi.ChallengeProgressesData"})"

    override fun fromJson(reader: JsonReader): RemoteChallengeApi.ChallengeProgressesData {
        var challengeProgresses: List<ChallengeProgress>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit null array fails here with unexpectedNull. A missing key is
                    // reported separately, by missingProperty after endObject.
                    challengeProgresses = listOfChallengeProgressAdapter.fromJson(reader) ?: throw Util.unexpectedNull("challengeProgresses", "challengeProgresses", reader)
                }
            }
        }

        reader.endObject()
        // If the key repeats, the last array read is the one passed to the constructor.
        return RemoteChallengeApi.ChallengeProgressesData(challengeProgresses
                ?: throw Util.missingProperty("challengeProgresses", "challengeProgresses", reader))
    }

    override fun toJson(writer: JsonWriter, value_: RemoteChallengeApi.ChallengeProgressesData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("challengeProgresses")
        // The list is written as a JSON array, element by element, through the ChallengeProgress
        // adapter.
        listOfChallengeProgressAdapter.toJson(writer, value_.challengeProgresses)
        writer.endObject()
    }
}
