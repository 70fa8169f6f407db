package com.obledex.app.achievement.data.entities

import com.obledex.app.core.business.achievement.model.Achievement
import java.util.Date

data class AchievementEntity(
    var id: Long = 0,
    val domainId: String = "",
    val name: String = "",         // Domain: name
    val origin: String = "",
    val level: Int = 0,
    val timestamp: Date = Date(),
){
    /**
     * userId is not stored on the entity, so the caller supplies it; progress always comes back
     * null.
     */
    fun toDomain(userId: String) : Achievement = Achievement(
        id = domainId,
        userId = userId,
        origin = origin,
        name = name,
        progress = null,
        level = level,
        timestamp = timestamp,
    )

    companion object{
        // Leaves id at 0 and drops userId and progress.
        fun fromDomain(achievement: Achievement) : AchievementEntity = AchievementEntity(
            domainId = achievement.id,
            origin = achievement.origin,
            name = achievement.name,
            level = achievement.level,
            timestamp = achievement.timestamp,
        )
    }
}
