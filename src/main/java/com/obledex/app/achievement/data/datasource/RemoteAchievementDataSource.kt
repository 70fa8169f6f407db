/*
 * Talks to the backend achievement API over the session. Each query method sends a named Command
 * through sessionManager.invoke, giving the expected reply data class. It then casts the reply
 * payload and returns the list inside. The events stream is the session's event flow filtered to
 * achievement progress payloads. Whenever the session changes, a GetAchievementProgress command is
 * queued instead of awaited.
 */
package com.obledex.app.achievement.data.datasource

import com.obledex.app.achievement.AchievementBackendApi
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

    /**
     * Only events whose payload is AchievementProgressData pass; replies carrying AchievementsData
     * or AchievementProgressConsumedData are dropped from this stream.
     */
    val events: Flow<Event> = events { event ->
        event.data is AchievementBackendApi.AchievementProgressData
    }

    /**
     * addToQueue is used instead of invoke, so nothing here waits for or reads the reply.
     */
    override suspend fun onSessionChanged() {
        val loadProgresses = Command("GetAchievementProgress")
        sessionManager.addToQueue(loadProgresses)
    }

    suspend fun listAchievementProgresses(): List<AchievementProgress> {
        val event = sessionManager.invoke(
            Command("GetAchievementProgress"),
            persist = false,
            AchievementBackendApi.AchievementProgressData::class
        )
        // If the reply payload is not AchievementProgressData, the cast throws ClassCastException
        // to the caller. Reading .data back from TypedEvent yields the same payload.
        val data = TypedEvent(event, event.data as AchievementBackendApi.AchievementProgressData).data
        return data.achievementProgress
    }

    suspend fun listAchievements(queries: Collection<AchievementBackendApi.AchievementQuery>): List<Achievement> {
        // An empty query collection returns an empty list without sending any command.
        if (queries.isEmpty()) return emptyList()
        val event = sessionManager.invoke(
            Command(
                "GetAchievements",
                data = AchievementBackendApi.GetAchievementsData(queries)
            ),
            persist = false,
            AchievementBackendApi.AchievementsData::class
        )
        val data = TypedEvent(event, event.data as AchievementBackendApi.AchievementsData).data
        return data.achievements
    }

    /**
     * All ids go into one AchievementQueryByIds. Unlike listAchievements, an empty id collection
     * is still sent to the backend.
     */
    suspend fun listAchievementsById(achievementIds: Collection<String>): List<Achievement> {
        val event = sessionManager.invoke(
            Command(
                "GetAchievements",
                data = AchievementBackendApi.GetAchievementsData(
                    listOf(AchievementBackendApi.AchievementQueryByIds(achievementIds))
                )
            ),
            persist = false,
            AchievementBackendApi.AchievementsData::class
        )
        val data = TypedEvent(event, event.data as AchievementBackendApi.AchievementsData).data
        return data.achievements
    }

    suspend fun consumeAchievementProgress(
        userId: String,
        progressIds: Collection<String>
    ): Collection<Achievement> {
        // No command is sent for an empty id collection, and the result is an empty list.
        if (progressIds.isEmpty()) return emptyList()
        // userSource is always the fixed value "Elo". The reply's achievements, not the consumed
        // progress entries, are what the caller gets back.
        val event = sessionManager.invoke(
            Command(
                "ConsumeAchievementProgress",
                data = AchievementBackendApi.ConsumeAchievementProgressData(
                    userId = userId,
                    userSource = "Elo",
                    progressIds = progressIds
                )
            ),
            persist = false,
            AchievementBackendApi.AchievementProgressConsumedData::class
        )
        val data = TypedEvent(event, event.data as AchievementBackendApi.AchievementProgressConsumedData).data
        return data.achievements
    }

}
