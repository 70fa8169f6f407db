/*
 * Converts JoinCurrentTournamentBatchData to and from a JSON object with "tournamentId",
 * "runIndex" and "timezoneOffset". fromJson requires a non-null string for "tournamentId" and
 * accepts a number or null for each integer. It records in a bit mask which of the two integers
 * appeared, so that absent ones fall back to the constructor's defaults. When both appear the
 * ordinary constructor is used; otherwise a cached reflective default-argument constructor
 * receives the mask. toJson writes all three keys in that same order.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class RemoteTournamentApi_JoinCurrentTournamentBatchDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteTournamentApi.JoinCurrentTournamentBatchData>() {
    /**
     * Indexes follow this order: 0 tournamentId, 1 runIndex, 2 timezoneOffset.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("tournamentId", "runIndex", "timezoneOffset")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "tournamentId")

    /**
     * A single nullable Int adapter serves both runIndex and timezoneOffset.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "runIndex")

    @Volatile
    private var constructorRef: Constructor<RemoteTournamentApi.JoinCurrentTournamentBatchData>? = null

    override fun toString(): String = buildString(72) {
        append("GeneratedJsonAdapter(").append("RemoteTournamentApi.JoinCurrentTournamentBatchData")
        append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteTournamentApi.JoinCurrentTournamentBatchData {
        var tournamentId: String? = null
        var runIndex: Int? = null
        var timezoneOffset: Int? = null
        // Bit 1 stands for runIndex and bit 2 for timezoneOffset; bit 0, for tournamentId, is
        // never cleared because that parameter has no default here.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    tournamentId = stringAdapter.fromJson(reader)
                    if (tournamentId == null) {
                        // Unlike the integers, tournamentId may be neither null nor absent.
                        throw Util.unexpectedNull("tournamentId", "tournamentId", reader)
                    }
                }
                1 -> {
                    // A JSON null is accepted and still clears the bit, so an explicit null
                    // overrides the default while an absent key keeps it.
                    runIndex = nullableIntAdapter.fromJson(reader)
                    // runIndex has a default value; clear its bit to mark it as present
                    mask0 = mask0 and -3
                }
                2 -> {
                    timezoneOffset = nullableIntAdapter.fromJson(reader)
                    // timezoneOffset has a default value; clear its bit to mark it as present
                    mask0 = mask0 and -5
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 and -3 and -5 gives -7, so this branch runs only when both integer keys were present.
        // Example: with only "runIndex" present, mask0 is -3, bit 2 stays set, and the reflective
        // constructor supplies the default timezoneOffset.
        return if (mask0 == -7) {
            @Suppress("UNCHECKED_CAST")
            RemoteTournamentApi.JoinCurrentTournamentBatchData(
                tournamentId = tournamentId ?: throw Util.missingProperty("tournamentId",
                    "tournamentId", reader),
                runIndex = runIndex,
                timezoneOffset = timezoneOffset
            )
        } else {
            // The parameter list is the three values, then the Int mask and the marker; the boxed
            // Int types match the nullable parameters.
            val localConstructor: Constructor<RemoteTournamentApi.JoinCurrentTournamentBatchData> =
                this.constructorRef ?:
                RemoteTournamentApi.JoinCurrentTournamentBatchData::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId",
                    reader),
                runIndex,
                timezoneOffset,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws; use nullSafe() to allow writing null.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteTournamentApi.JoinCurrentTournamentBatchData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tournamentId")
        stringAdapter.toJson(writer, value_.tournamentId)

        writer.name("runIndex")
        nullableIntAdapter.toJson(writer, value_.runIndex)

        writer.name("timezoneOffset")
        nullableIntAdapter.toJson(writer, value_.timezoneOffset)

        writer.endObject()
    }
}
