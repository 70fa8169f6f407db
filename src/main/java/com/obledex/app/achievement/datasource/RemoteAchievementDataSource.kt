/*
 * Wraps achievement requests as commands sent through the session manager. Each list or consume
 * method sends a named command with sessionManager.invoke and waits for the reply. It then casts
 * the event data to the expected data class and returns its achievement list. On every session
 * change a progress request is queued, and events exposes the session events whose data is
 * AchievementProgressData.
 */
package com.obledex.app.achievement.datasource

import com.obledex.app.achievement.AchievementBackendApi.AchievementProgressConsumedData
import com.obledex.app.achievement.AchievementBackendApi.AchievementProgressData
import com.obledex.app.achievement.AchievementBackendApi.AchievementQuery
import com.obledex.app.achievement.AchievementBackendApi.AchievementQueryByIds
import com.obledex.app.achievement.AchievementBackendApi.AchievementsData
import com.obledex.app.achievement.AchievementBackendApi.CommandName
import com.obledex.app.achievement.AchievementBackendApi.ConsumeAchievementProgressData
import com.obledex.app.achievement.AchievementBackendApi.GetAchievementsData
import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.AchievementProgress
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.session.datasource.AbstractSessionDataSource

import kotlinx.coroutines.flow.Flow

class RemoteAchievementDataSource(
    sessionManager: SessionManager
) : AbstractSessionDataSource(sessionManager) {

    override suspend fun onSessionChanged() {
        // Queued without waiting for a reply; a reply carrying AchievementProgressData would pass
        // the events filter below.
        sessionManager.addToQueue(Command(name = CommandName.GetAchievementProgress.name))
    }

    /**
     * Only events whose data is AchievementProgressData reach collectors.
     */
    val events: Flow<Event> = events { it.data is AchievementProgressData }

    suspend fun listAchievementProgresses(): List<AchievementProgress> {
        val event = sessionManager.invoke(
            Command(name = CommandName.GetAchievementProgress.name),
            false,
            AchievementProgressData::class
        )
        // The cast throws ClassCastException if the reply data has any other type, and the caller
        // sees that exception.
        return TypedEvent(event, event.data as AchievementProgressData).data.achievementProgress
    }

    suspend fun listAchievements(
        queries: Collection<AchievementQuery>
    ): List<Achievement> {
        val event = sessionManager.invoke(
            Command(
                name = CommandName.GetAchievements.name,
                data = GetAchievementsData(queries)
            ),
            false,
            AchievementsData::class
        )
        return TypedEvent(event, event.data as AchievementsData).data.achievements
    }

    suspend fun listAchievementsById(
        achievementIds: Collection<String>
    ): List<Achievement> {
        // Sends the same GetAchievements command as listAchievements, with all ids in a single
        // AchievementQueryByIds query; an empty collection is passed through unchanged.
        val event = sessionManager.invoke(
            Command(
                name = CommandName.GetAchievements.name,
                data = GetAchievementsData(listOf(
                    AchievementQueryByIds(achievementIds)
                ))
            ),
            false,
            AchievementsData::class
        )
        return TypedEvent(event, event.data as AchievementsData).data.achievements
    }

    suspend fun consumeAchievementProgress(
        userId: String,
        progressIds: Collection<String>
    ): Collection<Achievement> {
        val event = sessionManager.invoke(
            Command(
                name = CommandName.ConsumeAchievementProgress.name,
                data = ConsumeAchievementProgressData(userId, "Elo", progressIds)
            ),
            false,
            AchievementProgressConsumedData::class
        )
        // Returns the achievements carried by the consumed-progress reply.
        return TypedEvent(event, event.data as AchievementProgressConsumedData).data.achievements
    }
}
