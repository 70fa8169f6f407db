/*
 * Reads and writes Holding as a JSON object with the keys asset, count and date, delegating each
 * value to an adapter obtained from the Moshi instance. Asset and count are required, while date
 * may be absent or null. Writing always emits all three keys in a fixed order.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class HoldingJsonAdapter(moshi: Moshi) : JsonAdapter<Holding>() {

    /**
     * The order of these names sets the indexes 0, 1 and 2 that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset", "count", "date")

    private val assetAdapter: JsonAdapter<Asset> = moshi.adapter(Asset::class.java, emptySet(), "asset")

    /**
     * Uses the primitive long adapter, so a JSON null for count is reported as unexpectedNull and
     * never reaches the Holding constructor.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "count")
    private val dateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(), "date")

    override fun fromJson(reader: JsonReader): Holding? {
        reader.beginObject()
        var asset: Asset? = null
        var count: Long? = null
        var date: Date? = null
        while (reader.hasNext()) {
            // A selectName result of -1 means the key is unknown, and that key and its value are
            // skipped.
            when (reader.selectName(options)) {
                0 -> {
                    asset = assetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("asset", "asset", reader)
                }
                1 -> {
                    count = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
                }
                2 -> {
                    // Date is optional, so a null value is kept and not rejected.
                    date = dateAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required key that never appeared in the object throws missingProperty here, after the
        // whole object has been read.
        return Holding(
            asset ?: throw Util.missingProperty("asset", "asset", reader),
            count ?: throw Util.missingProperty("count", "count", reader),
            date
        )
    }

    override fun toJson(writer: JsonWriter, value_: Holding?) {
        // Null holdings are rejected; wrapping the adapter with nullSafe lets null be written.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset")
        assetAdapter.toJson(writer, value_.asset)
        writer.name("count")
        longAdapter.toJson(writer, value_.count)
        writer.name("date")
        dateAdapter.toJson(writer, value_.date)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Holding)"
}
