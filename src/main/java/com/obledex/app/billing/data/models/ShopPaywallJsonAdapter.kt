/*
 * Converts ShopPaywall to and from JSON with a required "products" list and an optional
 * "remoteConfig" map. Adapters for the parameterized List<ShopProduct> and Map<String, Any> types
 * are fetched from Moshi. fromJson reads fields in any order, ignores unknown keys and records in
 * mask0 whether remoteConfig appeared. When remoteConfig is present, the data class constructor is
 * called directly. Otherwise a cached reflective defaults constructor supplies the empty map.
 */
package com.obledex.app.billing.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ShopPaywallJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShopPaywall>() {
    private val options: JsonReader.Options = JsonReader.Options.of("products",
            "remoteConfig")

    private val listOfShopProductAdapter: JsonAdapter<List<ShopProduct>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ShopProduct::class.java),
            emptySet(), "products")

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "remoteConfig")

    @Volatile
    private var constructorRef: Constructor<ShopPaywall>? = null

    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("ShopPaywall").append(')') }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): ShopPaywall {
        var products: List<ShopProduct>? = null
        var remoteConfig: Map<String, Any>? = null
        // Bit 1 corresponds to remoteConfig, the second constructor parameter. Bit 0 (products) is
        // never cleared, because products has no default and is checked separately.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> products = listOfShopProductAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("products", "products", reader)
                1 -> {
                    remoteConfig = mapOfStringAnyAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("remoteConfig", "remoteConfig", reader)
                    // Clearing the bit with and leaves the other bits intact: -1 and 0xfffffffd
                    // gives 0xfffffffd, the value tested after the loop.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffd.toInt()) {
            // Every defaulted property was read, so the primary constructor can be called directly.
            return ShopPaywall(
                products = products ?: throw Util.missingProperty("products", "products",
                    reader),
                remoteConfig = remoteConfig as Map<String, Any>,
            )
        }
        // This path is reached only when remoteConfig was missing. For example, {"products": []}
        // leaves mask0 at -1, so bit 1 is set and the constructor substitutes the empty-map
        // default for the null passed in that slot.
        val localConstructor = constructorRef ?:
                ShopPaywall::class.java.getDeclaredConstructor(List::class.java,
                    Map::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { constructorRef = it }
        return localConstructor.newInstance(
            products ?: throw Util.missingProperty("products", "products", reader),
            remoteConfig,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ShopPaywall?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("products")
        listOfShopProductAdapter.toJson(writer, value_.products)
        writer.name("remoteConfig")
        mapOfStringAnyAdapter.toJson(writer, value_.remoteConfig)
        writer.endObject()
    }
}
