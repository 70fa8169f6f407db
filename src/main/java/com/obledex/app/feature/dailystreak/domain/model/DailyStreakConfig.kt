/*
 * Jewel amounts for one config id, in basic and plus lists.
 */
package com.obledex.app.feature.dailystreak.domain.model

data class DailyStreakConfig(
    val configId: String,
    val jewelsBasic: List<Int>,
    val jewelsPlus: List<Int>
)
