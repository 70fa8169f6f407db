/*
 * Converts TournamentBatch objects to and from JSON objects with Moshi. Reading matches each key
 * against a fixed name table and decodes values with shared per-type delegate adapters. It records
 * in a bit mask which defaulted fields were present, and that mask picks between a direct
 * constructor call and a reflective call on Kotlin's defaults constructor. The handle for that
 * constructor is cached in a volatile field. Writing emits all nine fields in a fixed order, and
 * explicit JSON nulls for any field are rejected while reading.
 */
package com.obledex.app.feature.tournament.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class TournamentBatchJsonAdapter(moshi: Moshi) : JsonAdapter<TournamentBatch>() {
    /**
     * The order of these names fixes the indexes that selectName returns, so the when branches in
     * fromJson depend on it; a new name needs a branch at its matching position.
     */
    private val options = JsonReader.Options.of(
        "batchId", "tournamentId", "index", "size", "participants",
        "closingIntervalMS", "closed", "creationDate", "updateDate",
    )

    /**
     * stringAdapter serves both batchId and tournamentId, and intAdapter below serves index, size
     * and closingIntervalMS.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "batchId")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "index")
    /**
     * Types.newParameterizedType builds List<TournamentParticipant> at runtime, so Moshi resolves
     * an adapter for the element type instead of a raw list.
     */
    private val listOfTournamentParticipantAdapter: JsonAdapter<List<TournamentParticipant>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, TournamentParticipant::class.java),
        emptySet(),
        "participants",
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "closed")
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "creationDate")

    /**
     * Caches the reflective defaults constructor after its first lookup; volatile makes the cached
     * handle visible across threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TournamentBatch>? = null

    override fun toString(): String = "GeneratedJsonAdapter(TournamentBatch)"

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): TournamentBatch {
        var batchId: String? = null
        var tournamentId: String? = null
        // Primitive fields start at placeholder values; on the reflective path these are passed in
        // but replaced by the default wherever the field's mask bit is still set.
        var index = 0
        var size = 0
        var participants: List<TournamentParticipant>? = null
        var closingIntervalMS = 0
        var closed = false
        var creationDate: Date? = null
        var updateDate: Date? = null
        // Each cleared bit marks a parameter with a default value that was present in the JSON.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the option index, or -1 for an unlisted name, which is skipped
            // together with its value so unknown keys do not fail parsing.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // batchId and tournamentId clear no bit because they have no default; a JSON null
                // throws here at once, while an absent key is caught only after the loop by
                // missingProperty.
                0 -> batchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("batchId", "batchId", reader)
                1 -> tournamentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tournamentId", "tournamentId", reader)
                2 -> {
                    index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index", reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    participants = listOfTournamentParticipantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("participants", "participants", reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    closingIntervalMS = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("closingIntervalMS", "closingIntervalMS", reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    closed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("closed", "closed", reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    creationDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("creationDate", "creationDate", reader)
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    updateDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateDate", "updateDate", reader)
                    mask = mask and 0x100.inv()
                }
                else -> { /* unknown name, ignore */ }
            }
        }
        reader.endObject()

        // Bits 0x4 through 0x100 sum to 0x1FC = 508, so clearing all seven from -1 leaves -509.
        // For example, JSON lacking only "closed" keeps bit 0x40 set, giving -445, so control
        // falls through to the reflective path.
        if (mask == -509) {
            // Every defaulted parameter was present, so the primary constructor can be used.
            return TournamentBatch(
                batchId = batchId ?: throw Util.missingProperty("batchId", "batchId", reader),
                tournamentId = tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId", reader),
                index = index,
                size = size,
                participants = participants as List<TournamentParticipant>,
                closingIntervalMS = closingIntervalMS,
                closed = closed,
                creationDate = creationDate as Date,
                updateDate = updateDate as Date,
            )
        }

        // Otherwise the synthetic defaults constructor fills in the missing parameters.
        val localConstructor: Constructor<TournamentBatch> = this.constructorRef
            ?: TournamentBatch::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                List::class.java,
                Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Date::class.java,
                Date::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The mask fills the extra int slot and null fills the marker slot; each still-set bit
        // makes the constructor use that parameter's default instead of the placeholder passed.
        // The required strings are checked again here.
        return localConstructor.newInstance(
            batchId ?: throw Util.missingProperty("batchId", "batchId", reader),
            tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId", reader),
            index,
            size,
            participants,
            closingIntervalMS,
            closed,
            creationDate,
            updateDate,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: TournamentBatch?) {
        // Only a null batch itself is rejected here; the message points callers to nullSafe for
        // nullable values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every property is written, including those that equal their defaults, so the output
        // always carries all nine keys in the same order as the options table.
        writer.beginObject()
        writer.name("batchId")
        stringAdapter.toJson(writer, value_.batchId)
        writer.name("tournamentId")
        stringAdapter.toJson(writer, value_.tournamentId)
        writer.name("index")
        intAdapter.toJson(writer, value_.index)
        writer.name("size")
        intAdapter.toJson(writer, value_.size)
        writer.name("participants")
        listOfTournamentParticipantAdapter.toJson(writer, value_.participants)
        writer.name("closingIntervalMS")
        intAdapter.toJson(writer, value_.closingIntervalMS)
        writer.name("closed")
        booleanAdapter.toJson(writer, value_.closed)
        writer.name("creationDate")
        dateAdapter.toJson(writer, value_.creationDate)
        writer.name("updateDate")
        dateAdapter.toJson(writer, value_.updateDate)
        writer.endObject()
    }
}
