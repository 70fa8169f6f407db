/*
 * Reads and changes challenge data by sending named commands through the session manager and
 * unwrapping each typed reply, and also relays pushed progress changes to listeners. At
 * construction, a coroutine in the application scope starts collecting every session event and
 * forwards the progress carried by progress-updated and user-joined events to progressUpdates.
 * Each request method builds a Command from a name and an optional payload, then passes it with
 * false and the expected reply class to invoke. It then casts event.data to that class, so a reply
 * of another type throws ClassCastException instead of returning.
 */
package com.obledex.app.challenge.implementation

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.challenge.Challenge
import com.obledex.app.core.business.challenge.ChallengeProgress
import com.obledex.app.core.business.challenge.ChallengeProgressUpdateAction
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asSharedFlow

class SessionManagerChallengeRepository(
    private val sessionManager: SessionManager,
    applicationScope: ApplicationScope,
) : ChallengeRepository {
    /**
     * Subscribers only see the read-only view below, so emission stays inside this class.
     */
    private val progressUpdateSubject = EventChannel<ChallengeProgress>()
    override val progressUpdates: Flow<ChallengeProgress> = progressUpdateSubject.asSharedFlow()

    init {
        // The collector runs until applicationScope is cancelled. Events whose data is neither of
        // the two progress types fall through to the empty else branch and are dropped.
        applicationScope.launch {
            sessionManager.events.collect {
                when (val data = it.data) {
                    is RemoteChallengeApi.ChallengeProgressUpdatedData ->
                        progressUpdateSubject.emit(data.challengeProgress)
                    is RemoteChallengeApi.UserJoinedChallengeData ->
                        progressUpdateSubject.emit(data.challengeProgress)
                    else -> {}
                }
            }
        }
    }

    /**
     * When active is null the payload is null, so no filter is sent. For example, active = false
     * sends one ChallengeSelector(active = false).
     */
    override suspend fun challenges(active: Boolean?): List<Challenge> {
        val event = sessionManager.invoke(
            Command(
                name = "GetChallenges",
                data = active?.let {
                    RemoteChallengeApi.GetChallengesData(
                        selectors = listOf(RemoteChallengeApi.ChallengeSelector(active = it)),
                    )
                },
            ),
            false,
            RemoteChallengeApi.ChallengesData::class
        )
        // The cast on this line is what enforces the reply type, and wrapping the event in
        // TypedEvent and reading back .data yields the same casted object.
        val response = TypedEvent(event, event.data as RemoteChallengeApi.ChallengesData).data
        return response.challenges
    }

    override suspend fun challenges(ids: Collection<String>): List<Challenge> {
        // With empty ids this returns before any remote call. Otherwise each id becomes its own
        // selector, so ["a", "b"] sends two ChallengeSelector(challengeId = ...) entries.
        if (ids.isEmpty()) return emptyList()

        val event = sessionManager.invoke(
            Command(
                name = "GetChallenges",
                data = RemoteChallengeApi.GetChallengesData(
                    selectors = ids.map { RemoteChallengeApi.ChallengeSelector(challengeId = it) },
                ),
            ),
            false,
            RemoteChallengeApi.ChallengesData::class
        )
        val response = TypedEvent(event, event.data as RemoteChallengeApi.ChallengesData).data
        return response.challenges
    }

    override suspend fun challengeProgresses(selectors: Collection<RemoteChallengeApi.ChallengeProgressSelector>): List<ChallengeProgress> {
        // An empty selector collection also short-circuits to an empty list without invoking the
        // session manager.
        if (selectors.isEmpty()) return emptyList()

        val event = sessionManager.invoke(
            Command(
                name = "GetChallengeProgresses",
                data = RemoteChallengeApi.GetChallengeProgressesData(
                    selectors = selectors,
                ),
            ),
            false,
            RemoteChallengeApi.ChallengeProgressesData::class
        )
        val response = TypedEvent(event, event.data as RemoteChallengeApi.ChallengeProgressesData).data
        return response.challengeProgresses
    }

    override suspend fun joinChallenge(challengeId: String): ChallengeProgress {
        // The expected reply is UserJoinedChallengeData, the same type the init collector forwards
        // to progressUpdates.
        val event = sessionManager.invoke(
            Command(
                name = "JoinChallenge",
                data = RemoteChallengeApi.JoinChallengeData(challengeId = challengeId),
            ),
            false,
            RemoteChallengeApi.UserJoinedChallengeData::class
        )
        val response = TypedEvent(event, event.data as RemoteChallengeApi.UserJoinedChallengeData).data
        return response.challengeProgress
    }

    override suspend fun updateChallengeProgress(
        challengeId: String,
        action: ChallengeProgressUpdateAction,
    ): ChallengeProgress {
        // Sends the challenge id and action together and returns the progress carried by the
        // updated-progress reply.
        val event = sessionManager.invoke(
            Command(
                name = "UpdateChallengeProgress",
                data = RemoteChallengeApi.UpdateChallengeProgressData(
                    challengeId = challengeId,
                    action = action,
                ),
            ),
            false,
            RemoteChallengeApi.ChallengeProgressUpdatedData::class
        )
        val response = TypedEvent(event, event.data as RemoteChallengeApi.ChallengeProgressUpdatedData).data

        return response.challengeProgress
    }
}
