/*
 * Converts LeagueEntitlement to and from a JSON object with Moshi. fromJson accepts keys in any
 * order. It matches each key against a fixed name table by index, keeps the values in nullable
 * locals, and builds the object only after the closing brace. It throws if a required field is
 * null or missing, while previous may be left out. toJson writes all five fields in one fixed
 * order. Both directions share the sub-adapters that are taken from the Moshi instance passed to
 * the constructor.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import org.threeten.bp.ZonedDateTime

@Suppress("DEPRECATION")
public class LeagueEntitlementJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LeagueEntitlement>() {
    /**
     * The index of each name here must match the branch numbers in fromJson: selectName returns 0
     * for "current" through 4 for "count", and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "current",
        "previous",
        "max",
        "updateDate",
        "count",
    )

    private val dailyPuzzleLeagueAdapter: JsonAdapter<DailyPuzzleLeague> =
        moshi.adapter(DailyPuzzleLeague::class.java, emptySet(), "current")

    /**
     * This is the same league type as the adapter above, but its result is stored without a null
     * check, so previous is the only field that can come back null.
     */
    private val nullableDailyPuzzleLeagueAdapter: JsonAdapter<DailyPuzzleLeague?> =
        moshi.adapter(DailyPuzzleLeague::class.java, emptySet(), "previous")

    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "updateDate")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "count")

    public override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("LeagueEntitlement").append(')')
    }

    public override fun fromJson(reader: JsonReader): LeagueEntitlement {
        reader.beginObject()
        var current: DailyPuzzleLeague? = null
        var previous: DailyPuzzleLeague? = null
        var max: DailyPuzzleLeague? = null
        var updateDate: ZonedDateTime? = null
        var count: Int? = null
        // If a key appears twice, the later value overwrites the earlier one, because each branch
        // simply reassigns its local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null from the sub-adapter for a required field throws at once, naming the
                // field and the reader's current path.
                0 -> current = dailyPuzzleLeagueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("current", "current", reader)
                1 -> previous = nullableDailyPuzzleLeagueAdapter.fromJson(reader)
                2 -> max = dailyPuzzleLeagueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("max", "max", reader)
                3 -> updateDate = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateDate", "updateDate", reader)
                4 -> count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required keys never seen in the object throw here, after the whole object has been
        // consumed; an absent previous simply stays null.
        return LeagueEntitlement(
            current = current ?: throw Util.missingProperty("current", "current", reader),
            previous = previous,
            max = max ?: throw Util.missingProperty("max", "max", reader),
            updateDate = updateDate ?: throw Util.missingProperty("updateDate", "updateDate", reader),
            count = count ?: throw Util.missingProperty("count", "count", reader),
        )
    }

    /**
     * A null value is rejected here, so callers that need to write nulls must wrap the adapter
     * with nullSafe().
     */
    public override fun toJson(writer: JsonWriter, value_: LeagueEntitlement?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("current")
        dailyPuzzleLeagueAdapter.toJson(writer, value_.current)
        // Previous is written even when it is null, and whether that null reaches the output
        // depends on the writer's serializeNulls setting.
        writer.name("previous")
        nullableDailyPuzzleLeagueAdapter.toJson(writer, value_.previous)
        writer.name("max")
        dailyPuzzleLeagueAdapter.toJson(writer, value_.max)
        writer.name("updateDate")
        zonedDateTimeAdapter.toJson(writer, value_.updateDate)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.endObject()
    }
}
