/*
 * Maps GetChallengeProgressesData to a JSON object with one required "selectors" field. That field
 * holds an array of ChallengeProgressSelector objects. Each element is decoded and encoded by the
 * adapter Moshi supplies for that selector type. A null or absent array is an error, while an
 * empty array gives an empty collection. Unknown names are skipped.
 */
package com.obledex.app.challenge.implementation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteChallengeApi_GetChallengeProgressesDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteChallengeApi.GetChallengeProgressesData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("selectors")

    /**
     * Declared as Collection rather than List. Moshi's built-in collection support decodes such a
     * type into a list.
     */
    private val collectionOfChallengeProgressSelectorAdapter: JsonAdapter<Collection<RemoteChallengeApi.ChallengeProgressSelector>> = moshi.adapter(Types.newParameterizedType(Collection::class.java, RemoteChallengeApi.ChallengeProgressSelector::class.java), emptySet(), "selectors")

    override fun toString(): String = "GeneratedJsonAdapter(${"RemoteChallengeApi.GetChallengeProgressesData"})"

    override fun fromJson(reader: JsonReader): RemoteChallengeApi.GetChallengeProgressesData {
        var selectors: Collection<RemoteChallengeApi.ChallengeProgressSelector>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // If "selectors" repeats, the last occurrence wins.
                    selectors = collectionOfChallengeProgressSelectorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("selectors", "selectors", reader)
                }
            }
        }

        reader.endObject()
        return RemoteChallengeApi.GetChallengeProgressesData(selectors
                ?: throw Util.missingProperty("selectors", "selectors", reader))
    }

    override fun toJson(writer: JsonWriter, value_: RemoteChallengeApi.GetChallengeProgressesData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("selectors")
        // Writes the collection as a JSON array, in its iteration order.
        collectionOfChallengeProgressSelectorAdapter.toJson(writer, value_.selectors)
        writer.endObject()
    }
}
