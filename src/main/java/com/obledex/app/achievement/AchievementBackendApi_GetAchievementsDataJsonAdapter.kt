/*
 * Reads and writes GetAchievementsData as a JSON object whose only key is queries. The value is
 * handled by a Moshi adapter for a collection of AchievementQuery, resolved once from the Moshi
 * instance. Any other keys are skipped, and queries must be present and not null.
 */
package com.obledex.app.achievement

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AchievementBackendApi_GetAchievementsDataJsonAdapter(moshi: Moshi) : JsonAdapter<AchievementBackendApi.GetAchievementsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("queries")

    /**
     * The element type is passed as a parameterized Collection type, so Moshi chooses the adapter
     * for AchievementQuery that is registered with it.
     */
    private val collectionOfAchievementQueryAdapter: JsonAdapter<Collection<AchievementBackendApi.AchievementQuery>>
            = moshi.adapter(Types.newParameterizedType(Collection::class.java,
            AchievementBackendApi.AchievementQuery::class.java), emptySet(), "queries")

    override fun toString(): String = buildString(63) {
            append("GeneratedJsonAdapter(").append("AchievementBackendApi.GetAchievementsData")
            append(')')
        }

    override fun fromJson(reader: JsonReader): AchievementBackendApi.GetAchievementsData {
        var queries: Collection<AchievementBackendApi.AchievementQuery>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for queries fails at this point. An empty array is
                    // accepted and gives an empty collection.
                    queries = collectionOfAchievementQueryAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("queries", "queries", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key never appeared, for example in an empty object, construction fails with
        // missingProperty.
        return AchievementBackendApi.GetAchievementsData(
                queries = queries ?: throw Util.missingProperty("queries", "queries", reader)
        )
    }

    /**
     * A null value throws instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: AchievementBackendApi.GetAchievementsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("queries")
        collectionOfAchievementQueryAdapter.toJson(writer, value_.queries)
        writer.endObject()
    }
}
