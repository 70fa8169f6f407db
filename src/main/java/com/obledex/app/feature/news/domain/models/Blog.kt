/*
 * Describes one news blog post and decides whether it may be shown. The tags are read lazily from
 * the free-form details map, and visibility is checked against the audience bit mask and the start
 * date.
 */
package com.obledex.app.feature.news.domain.models

import com.obledex.app.core.utils.EloClock
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Blog(
    val id: Long,
    val blogType: Int,
    val layoutType: Int,
    val language: String? = null,
    val creatorId: String? = null,

    val creationDate: Date,
    val startDate: Date? = null,
    val lastUpdate: Date,

    val audience: Int = 0,

    val headline: String,
    val subline: String? = null,
    val content: String,
    val previewUrl: String? = null,

    val details: Map<String, Any?>? = null,

    val readTime: Date? = null
) {
    // The start date if it lies after the creation date, otherwise the creation date.
    val effectiveStartDate: Date =
        if (startDate == null || startDate <= creationDate) creationDate else startDate

    /**
     * Tags taken from `details["tags"]`; entries that are not strings are converted with toString().
     */
    val tags: List<String> by lazy {
        // If tags is missing or is not a collection, the result is an empty list. Each non-string
        // entry goes through toString, so ["a", 3] gives ["a", "3"].
        val value = details?.get("tags")
        val list = value as? Collection<*>
        list?.map { it as? String ?: it.toString() } ?: emptyList()
    }

    fun isVisibleForUser(
        now: Long = EloClock.currentTimeMillis(),
        isDebug: Boolean = false
    ): Boolean {
        // Infix and binds tighter than !=, so only the Android bit is tested. For example,
        // audience 5 (iOS|Web) returns false.
        if (audience and AudienceType.Android != AudienceType.Android) return false

        // Beta posts return before the date check, so audience 66 (Android|UserIsBeta) is visible
        // even with a future start date.
        if (audience and AudienceType.UserIsBeta == AudienceType.UserIsBeta) { return true}

        // A null startDate counts as 0 and never blocks; otherwise the post stays hidden until now
        // reaches startDate.
        if ((startDate?.time ?: 0L) > now) { return false}

        return true
    }
}
