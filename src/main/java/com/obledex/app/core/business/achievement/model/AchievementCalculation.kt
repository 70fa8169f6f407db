/*
 * Names how an achievement's progress is calculated, mapping type strings to values for Moshi JSON
 * through @Json names and for manual lookup.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.Json

enum class AchievementCalculation(val type: String) {
    @Json(name = "none") NONE("none"),
    @Json(name = "single") SINGLE("single"),
    @Json(name = "sum") SUM("sum"),
    @Json(name = "ranking") RANKING("ranking"),
    @Json(name = "or") OR("or"),
    @Json(name = "min") MIN("min"),
    @Json(name = "max") MAX("max");

    companion object {

        /**
         * Filled once when the companion initialises, keyed by each value's type string.
         */
        private val typeValueMap: MutableMap<String, AchievementCalculation> = HashMap()

        init {
            values().forEach { value -> typeValueMap[value.type] = value }
        }

        /**
         * An unknown string falls back to NONE instead of failing, e.g. "avg" yields NONE.
         */
        @JvmStatic
        fun fromValue(value: String) = typeValueMap[value] ?: NONE
    }
}
