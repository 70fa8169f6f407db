/*
 * Converts RemoteTransactionSelector.Latest.Paging to and from a JSON object that holds a
 * transactionId string and a date. Each value is handled by an adapter taken from the Moshi
 * instance at construction. fromJson collects both fields in any order and skips unknown names. It
 * builds the object only after the closing brace. toJson always writes both fields in a fixed
 * order.
 */
package com.obledex.app.billing.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime

class RemoteTransactionSelector_Latest_PagingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteTransactionSelector.Latest.Paging>() {
    /**
     * The order here fixes the indexes that selectName returns: 0 for transactionId, 1 for date
     * and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("transactionId",
            "date")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "transactionId")

    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
            moshi.adapter(ZonedDateTime::class.java, emptySet(), "date")

    override fun toString(): String = buildString(61) {
            append("GeneratedJsonAdapter(").append("RemoteTransactionSelector.Latest.Paging")
                    .append(')') }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): RemoteTransactionSelector.Latest.Paging {
        // Both locals start null, so a value that is still null after the loop means its key never
        // appeared, and that becomes a missingProperty error. An explicit JSON null is rejected
        // earlier as unexpectedNull.
        var transactionId: String? = null
        var date: ZonedDateTime? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    transactionId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("transactionId", "transactionId", reader)
                }
                1 -> {
                    date = zonedDateTimeAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("date", "date", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RemoteTransactionSelector.Latest.Paging(
                transactionId = transactionId ?: throw Util.missingProperty("transactionId",
                        "transactionId", reader),
                date = date ?: throw Util.missingProperty("date", "date", reader)
            )
    }

    /**
     * A null value is refused here. Callers that need null output must wrap the adapter with
     * nullSafe(), which handles null before this method is reached.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteTransactionSelector.Latest.Paging?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transactionId")
        stringAdapter.toJson(writer, value_.transactionId)
        writer.name("date")
        zonedDateTimeAdapter.toJson(writer, value_.date)
        writer.endObject()
    }
}
