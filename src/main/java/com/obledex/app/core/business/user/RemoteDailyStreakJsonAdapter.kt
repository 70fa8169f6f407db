/*
 * Converts RemoteDailyStreak to and from a JSON object with keys configId, index and date, passing
 * each value to an adapter obtained from the Moshi instance. Reading accepts keys in any order and
 * ignores unknown ones. It rejects a missing or null configId or index, while date may be absent
 * or null. Writing always emits all three keys in a fixed order.
 */
package com.obledex.app.core.business.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime

/**
 * Generated Moshi adapter for [RemoteDailyStreak].
 */
class RemoteDailyStreakJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteDailyStreak>() {
    /**
     * The positions here fix the numbers selectName returns below: 0 for configId, 1 for index and
     * 2 for date.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("configId", "index", "date")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "configId")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "index")
    private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "date")

    /**
     * The capacity of 39 is the exact length: 21 characters for the prefix, 17 for the class name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(39) { append("GeneratedJsonAdapter(").append("RemoteDailyStreak").append(')') }

    override fun fromJson(reader: JsonReader): RemoteDailyStreak {
        var configId: String? = null
        var index: Int? = null
        var date: ZonedDateTime? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A result of -1 means the key is not in options, so the name and its whole
                    // value, nested or not, are skipped to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    configId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("configId", "configId", reader)
                }
                1 -> {
                    index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index", reader)
                }
                2 -> {
                    // There is no null check here, so a null or absent date leaves the field null.
                    date = nullableZonedDateTimeAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        return RemoteDailyStreak(
            configId = configId ?: throw Util.missingProperty("configId", "configId", reader),
            index = index ?: throw Util.missingProperty("index", "index", reader),
            date = date,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: RemoteDailyStreak?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("configId")
        stringAdapter.toJson(writer, value_.configId)
        writer.name("index")
        intAdapter.toJson(writer, value_.index)
        writer.name("date")
        nullableZonedDateTimeAdapter.toJson(writer, value_.date)
        writer.endObject()
    }
}
