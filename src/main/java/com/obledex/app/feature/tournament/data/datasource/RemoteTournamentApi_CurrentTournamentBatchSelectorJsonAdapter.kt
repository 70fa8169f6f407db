/*
 * Converts a CurrentTournamentBatchSelector to and from a JSON object with the keys "type" and
 * "tournamentId". fromJson walks the object's keys and hands each value to the adapter Moshi
 * supplied for that field. It tracks in a bit mask whether "type" was seen, so an absent "type"
 * falls back to the constructor's default, while an absent "tournamentId" fails. toJson writes
 * both keys in a fixed order. The key table and both field adapters are built once per adapter;
 * the reflective constructor is looked up only when it is first needed.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class RemoteTournamentApi_CurrentTournamentBatchSelectorJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteTournamentApi.CurrentTournamentBatchSelector>() {
    /**
     * The order of names here fixes the indexes selectName returns: 0 for "type", 1 for
     * "tournamentId", and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "tournamentId")

    private val tournamentBatchSelectorTypeAdapter:
            JsonAdapter<RemoteTournamentApi.TournamentBatchSelectorType> = moshi.adapter(RemoteTournamentApi.TournamentBatchSelectorType::class.java, emptySet(),
        "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "tournamentId")

    /**
     * Holds the Kotlin default-argument constructor after its first reflective lookup, so later
     * reads without "type" skip the search; volatile so that a reference stored by one thread is
     * seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<RemoteTournamentApi.CurrentTournamentBatchSelector>? = null

    /**
     * The capacity 72 equals the length of the finished label, so the builder never grows.
     */
    override fun toString(): String = buildString(72) {
        append("GeneratedJsonAdapter(").append("RemoteTournamentApi.CurrentTournamentBatchSelector")
        append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteTournamentApi.CurrentTournamentBatchSelector {
        var type: RemoteTournamentApi.TournamentBatchSelectorType? = null
        var tournamentId: String? = null
        // Every bit starts set, and a set bit tells the default-argument constructor to use that
        // parameter's default, so bit 0 stays set until "type" is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = tournamentBatchSelectorTypeAdapter.fromJson(reader)
                    // A "type" key holding JSON null is rejected here rather than treated as
                    // absent; if the key repeats, the last value wins.
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    // type has a default value; clear its bit to mark it as present
                    mask0 = mask0 and -2
                }
                1 -> {
                    tournamentId = stringAdapter.fromJson(reader)
                    if (tournamentId == null) {
                        throw Util.unexpectedNull("tournamentId", "tournamentId", reader)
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
        // -2 means bit 0 was cleared, so "type" was read and the ordinary constructor can take
        // both values directly.
        return if (mask0 == -2) {
            @Suppress("UNCHECKED_CAST")
            RemoteTournamentApi.CurrentTournamentBatchSelector(
                type = type as RemoteTournamentApi.TournamentBatchSelectorType,
                tournamentId = tournamentId ?: throw Util.missingProperty("tournamentId",
                    "tournamentId", reader)
            )
        } else {
            // Example: for {"tournamentId":"t1"} mask0 stays -1, so the call below passes (null,
            // "t1", -1, null) and bit 0 makes the constructor put in the default type.
            val localConstructor: Constructor<RemoteTournamentApi.CurrentTournamentBatchSelector> =
                this.constructorRef ?:
                RemoteTournamentApi.CurrentTournamentBatchSelector::class.java.getDeclaredConstructor(
                        RemoteTournamentApi.TournamentBatchSelectorType::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The trailing null fills the marker parameter that only sets this constructor's
            // signature apart from the ordinary one.
            localConstructor.newInstance(
                type,
                tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId",
                    reader),
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; callers that need null output must wrap
     * the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: RemoteTournamentApi.CurrentTournamentBatchSelector?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        tournamentBatchSelectorTypeAdapter.toJson(writer, value_.type)

        writer.name("tournamentId")
        stringAdapter.toJson(writer, value_.tournamentId)

        writer.endObject()
    }
}
