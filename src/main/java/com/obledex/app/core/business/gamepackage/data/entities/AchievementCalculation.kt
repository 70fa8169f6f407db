/*
 * Names the ways an achievement's progress can be calculated, and maps each wire string to its
 * constant both for Moshi and through a lookup table.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.squareup.moshi.Json

enum class AchievementCalculation (
        val type: String
){
    @Json(name = "none") NONE("none"),
    @Json(name = "single") SINGLE("single"),
    @Json(name = "sum") SUM("sum"),
    @Json(name = "ranking") RANKING("ranking"),
    @Json(name = "or") OR("or"),
    @Json(name = "min") MIN("min"),
    @Json(name = "max") MAX("max");

    companion object {
        private val typeValueMap: MutableMap<String, AchievementCalculation> = HashMap()
        @JvmStatic
        fun fromValue(value: String): AchievementCalculation {
            // Any unknown string, such as "avg", falls back to NONE rather than failing.
            return typeValueMap[value] ?: NONE
        }
        init {
            for (calculation in values()) {
                typeValueMap[calculation.type] = calculation
            }
        }
    }
}
