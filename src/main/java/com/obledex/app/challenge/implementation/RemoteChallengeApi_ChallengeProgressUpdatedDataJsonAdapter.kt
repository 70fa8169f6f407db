/*
 * Reads and writes ChallengeProgressUpdatedData as a JSON object holding a single
 * "challengeProgress" field. The nested value is handed to the ChallengeProgress adapter that
 * Moshi supplies. The field is required: a JSON null for it fails at once, and an object without
 * it fails once the whole object has been read. Unknown names are skipped.
 */
package com.obledex.app.challenge.implementation

import com.obledex.app.core.business.challenge.ChallengeProgress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteChallengeApi_ChallengeProgressUpdatedDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteChallengeApi.ChallengeProgressUpdatedData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("challengeProgress")

    private val challengeProgressAdapter: JsonAdapter<ChallengeProgress> = moshi.adapter(ChallengeProgress::class.java, emptySet(), "challengeProgress")

    override fun toString(): String = "GeneratedJsonAdapter(${"RemoteChallengeApi.ChallengeProgressUpdatedData"})"

    override fun fromJson(reader: JsonReader): RemoteChallengeApi.ChallengeProgressUpdatedData {
        var challengeProgress: ChallengeProgress? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // If the key appears more than once, the last value wins, because each match
                    // overwrites the variable.
                    challengeProgress = challengeProgressAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "challengeProgress", "challengeProgress", reader)
                }
            }
        }

        reader.endObject()
        // The missing-property check runs only after endObject, so the error is raised once the
        // full object has been consumed.
        return RemoteChallengeApi.ChallengeProgressUpdatedData(challengeProgress ?: throw
                Util.missingProperty("challengeProgress", "challengeProgress", reader))
    }

    override fun toJson(writer: JsonWriter, value_: RemoteChallengeApi.ChallengeProgressUpdatedData?) {
        // Writing null directly is rejected; callers that need null support must wrap this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("challengeProgress")
        challengeProgressAdapter.toJson(writer, value_.challengeProgress)
        writer.endObject()
    }
}
