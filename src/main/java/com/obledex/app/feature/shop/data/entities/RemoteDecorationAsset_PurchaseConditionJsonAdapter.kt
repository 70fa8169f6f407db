/*
 * Reads and writes RemoteDecorationAsset.PurchaseCondition as a JSON object with two required
 * keys, conditionType and count. fromJson skips unknown keys, collects the two known ones into
 * nullable locals, and builds the object after endObject; toJson writes both keys in the same
 * order.
 */
package com.obledex.app.feature.shop.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteDecorationAsset_PurchaseConditionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteDecorationAsset.PurchaseCondition>() {
    /**
     * The indices 0 and 1 from selectName select the when branches in fromJson, so this list and
     * those branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("conditionType", "count")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "conditionType"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(), "count"
    )

    override fun toString(): String = buildString(61) {
        append("GeneratedJsonAdapter(").append("RemoteDecorationAsset.PurchaseCondition").append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteDecorationAsset.PurchaseCondition {
        reader.beginObject()
        var conditionType: String? = null
        // Left null until read; this class has no default-argument path, so an absent key can only
        // end in missingProperty.
        var count: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    conditionType = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("conditionType", "conditionType", reader)
                }
                1 -> {
                    count = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("count", "count", reader)
                }
            }
        }

        reader.endObject()
        // Both checks run after endObject, so a missing key is reported once the whole object is
        // consumed; a repeated key keeps its last value.
        return RemoteDecorationAsset.PurchaseCondition(
            conditionType = conditionType ?: throw Util.missingProperty("conditionType",
                "conditionType", reader),
            count = count ?: throw Util.missingProperty("count",
                "count", reader)
        )
    }

    /**
     * A null value throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteDecorationAsset.PurchaseCondition?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("conditionType")
        stringAdapter.toJson(writer, value_.conditionType)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.endObject()
    }
}
