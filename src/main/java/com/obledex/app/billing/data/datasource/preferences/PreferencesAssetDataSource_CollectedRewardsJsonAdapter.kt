/*
 * Converts CollectedRewards to and from a JSON object whose only field is "map", passing the map
 * itself to a Map<String, Long> adapter from Moshi. Reading skips unknown names, rejects an
 * explicit null map and uses a bit mask to record whether "map" was seen. Writing always emits the
 * field and refuses a null value.
 */
package com.obledex.app.billing.data.datasource.preferences

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** ktlint-disable annotation */

@Suppress("unused")
internal class PreferencesAssetDataSource_CollectedRewardsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PreferencesAssetDataSource.CollectedRewards>() {
    /**
     * selectName returns 0 for "map" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("map")

    private val mapOfStringLongAdapter: JsonAdapter<Map<String, Long>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Long::class.javaObjectType), emptySet(), "map")

    @Volatile
    private var constructorRef: Constructor<PreferencesAssetDataSource.CollectedRewards>? = null

    override fun toString(): String = buildString(65) {
            append("GeneratedJsonAdapter(").append("PreferencesAssetDataSource.CollectedRewards")
                    .append(')') }

    override fun fromJson(reader: JsonReader):
            PreferencesAssetDataSource.CollectedRewards? {
        var map: Map<String, Long>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    map = mapOfStringLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("map",
                            "map", reader)
                    // mask0 starts with all bits set, and clearing bit 0 marks "map" as present.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: once "map" is read, mask0 equals 0xfffffffe and the plain constructor is used,
        // while an empty object leaves -1 and takes the path below.
        if (mask0 == 0xfffffffe.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return PreferencesAssetDataSource.CollectedRewards(
                map = map as Map<String, Long>
            )
        }
        // The reflective lookup is cached in the volatile field, and concurrent first calls may
        // each store the same constructor.
        val localConstructor = constructorRef ?:
                PreferencesAssetDataSource.CollectedRewards::class.java.getDeclaredConstructor(
                Map::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
        // With bit 0 still set, the class applies its default empty map in place of the null
        // passed here.
        return localConstructor.newInstance(
            map,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: PreferencesAssetDataSource.CollectedRewards?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("map")
        mapOfStringLongAdapter.toJson(writer, value_.map)
        writer.endObject()
    }
}
