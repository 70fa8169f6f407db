/*
 * Converts BillingConfiguration to and from JSON, reading only the "products" key and handing the
 * list itself to Moshi's adapter for Product lists. Reading requires that key to be present and
 * non-null, and writing always emits an object with just that key.
 */
package com.obledex.app.billing.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BillingConfigurationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BillingConfiguration>() {
    /**
     * selectName returns 0 for "products" and -1 for any other name.
     */
    private val options = JsonReader.Options.of("products")

    private val listOfProductAdapter = moshi.adapter<List<BillingConfiguration.Product>>(
        Types.newParameterizedType(
            List::class.java,
            BillingConfiguration.Product::class.java,
        ),
        emptySet(),
        "products",
    )

    override fun toString(): String = "GeneratedJsonAdapter(${"BillingConfiguration"})"

    override fun fromJson(reader: JsonReader): BillingConfiguration {
        var _v0: List<BillingConfiguration.Product>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> _v0 = listOfProductAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("products", "products", reader)
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields don't break
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Constructing the object runs the product id lookups, so a list without an active Monthly
        // product fails here.
        return BillingConfiguration(
            products = _v0 ?: throw Util.missingProperty("products", "products", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: BillingConfiguration?,
    ) {
        // Null input is rejected; nullable values need the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("products")
        listOfProductAdapter.toJson(writer, value_.products)
        writer.endObject()
    }
}
