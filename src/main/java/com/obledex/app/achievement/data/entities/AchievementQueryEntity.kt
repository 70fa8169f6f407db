/*
 * Holds a named query's count and sync id; the timestamp defaults to EloClock's time at
 * construction.
 */
package com.obledex.app.achievement.data.entities

import com.obledex.app.core.utils.EloClock

data class AchievementQueryEntity(
    var id: Long = 0,
    val name: String = "",

    val count: Int = 0,

    val syncId: String = "",

    var timestamp: Long = EloClock.currentTimeMillis(),

)
