/*
 * Maps AchievementsData to and from a JSON object with a single achievements key. The list is
 * handled by a Moshi adapter for List<Achievement> that is resolved once when the adapter is
 * built. Unknown keys are skipped, and the achievements key must be present and not null.
 */
package com.obledex.app.achievement

import com.obledex.app.core.business.achievement.model.Achievement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AchievementBackendApi_AchievementsDataJsonAdapter(moshi: Moshi) : JsonAdapter<AchievementBackendApi.AchievementsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("achievements")

    private val listOfAchievementAdapter: JsonAdapter<List<Achievement>>
            = moshi.adapter(Types.newParameterizedType(List::class.java, Achievement::class.java),
            emptySet(), "achievements")

    override fun toString(): String = buildString(60) {
            append("GeneratedJsonAdapter(").append("AchievementBackendApi.AchievementsData")
            append(')')
        }

    override fun fromJson(reader: JsonReader): AchievementBackendApi.AchievementsData {
        var achievements: List<Achievement>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for achievements is rejected right away, so the value is null
                    // after the loop only if the key never appeared.
                    achievements = listOfAchievementAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("achievements", "achievements", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object with no achievements key, including an empty object, fails here with
        // missingProperty instead of producing an empty list.
        return AchievementBackendApi.AchievementsData(
                achievements = achievements ?: throw
                        Util.missingProperty("achievements", "achievements", reader)
        )
    }

    /**
     * A null value throws instead of being written as JSON null. The list adapter writes each
     * element.
     */
    override fun toJson(writer: JsonWriter, value_: AchievementBackendApi.AchievementsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("achievements")
        listOfAchievementAdapter.toJson(writer, value_.achievements)
        writer.endObject()
    }
}
