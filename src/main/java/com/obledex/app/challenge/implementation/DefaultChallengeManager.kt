/*
 * Keeps a local DataDao cache of challenges and of the actor's challenge progress in step with a
 * ChallengeRepository, and derives the current game of the week from it. onSessionChanged
 * refreshes in a fixed order: updateChallenges, then updateChallengeProgress, then
 * updateGameOfTheWeek. The last two take the map that updateChallenges returns, so it must run
 * first. onSessionChanged then starts a loop that repeats those steps and collects pushed progress
 * for the actor. Changes reach callers through the events flow and the gameOfTheWeek state flow,
 * and the public list methods read the cache before falling back to the repository.
 */
package com.obledex.app.challenge.implementation

import com.obledex.app.challenge.implementation.RemoteChallengeApi.ChallengeProgressSelector
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.challenge.Challenge
import com.obledex.app.core.business.challenge.ChallengeEvent
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.ChallengeProgress
import com.obledex.app.core.business.challenge.ChallengeProgressUpdateAction
import com.obledex.app.core.business.challenge.ChallengeType
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.challenge.VotableMatchConfiguration
import com.obledex.app.core.business.challenge.VotableMatchGlobalProgressAggregation
import com.obledex.app.core.business.challenge.VotableMatchProgress
import com.obledex.app.core.business.challenge.isActive
import com.obledex.app.core.business.challenge.isEnded
import com.obledex.app.core.business.challenge.isPreview
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isLaneUnlocked
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.onSessionChanged
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.pmap
import com.obledex.app.core.utils.toMap
import java.util.Date
import kotlin.reflect.typeOf
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Both cache namespaces are initialized and optionally truncated at construction, before any
 * session work starts.
 */
class DefaultChallengeManager(
    private val repository: ChallengeRepository,
    internal val actorManager: ActorManager,
    private val applicationScope: ApplicationScope,
    private val sessionManager: SessionManager,
    private val dataDao: DataDao,
) : ChallengeManager {
    private val logger = EloLogger()

    /**
     * Writes go through this private mutable flow, and consumers only get the read-only view
     * below.
     */
    private val _events: MutableSharedFlow<ChallengeEvent> = EventChannel()
    override val events: Flow<ChallengeEvent> = _events.asSharedFlow()

    /**
     * Set to null when the actor has neither the lane unlocked nor enough bookmarks, or when no
     * active votable match has a first place.
     */
    override val gameOfTheWeek = MutableStateFlow<GameOfTheWeek?>(null)

    /**
     * oldProgress is null when the progress belongs to another user or nothing was cached for that
     * challenge.
     */
    internal data class ProgressUpdate(
        val progress: ChallengeProgress,
        val oldProgress: ChallengeProgress?,
    )

    init {
        // Any repository other than SessionManagerChallengeRepository gets a version prefixed with
        // "test:", so test and real data are initialized under different version strings.
        dataDao.initialize(namespace = NAMESPACE_CHALLENGES, version = if (repository is SessionManagerChallengeRepository) DATA_VERSION else "test:$DATA_VERSION")
        dataDao.initialize(namespace = NAMESPACE_CHALLENGE_PROGRESS, version = if (repository is SessionManagerChallengeRepository) DATA_VERSION else "test:$DATA_VERSION")

        applicationScope.launch {
            // With the test repository, both namespaces are emptied on every start, so cached data
            // never outlives a run.
            if (repository is TestChallengeRepository) {
                dataDao.truncate(NAMESPACE_CHALLENGES)
                dataDao.truncate(NAMESPACE_CHALLENGE_PROGRESS)
            }

            // A fresh collector object is created for each session id that arrives.
            sessionManager.onSessionChanged(applicationScope) { sessionId ->
                DefaultChallengeManagerSessionCollector(this@DefaultChallengeManager)(this, sessionId)
            }
        }
    }

    /**
     * This call does not return while repository.progressUpdates keeps emitting, and the refresh
     * loop lives in coroutineScope, so cancelling that scope ends both.
     */
    internal suspend fun onSessionChanged(actorUser: User, coroutineScope: CoroutineScope) {
        logger.debug { "onSessionChanged" }

        val challengeMap = updateChallenges()
        updateChallengeProgress(challengeMap)
        updateGameOfTheWeek(actorUser, challengeMap)

        // refresh whenever the current game of the week ends, or every minute without one
        coroutineScope.launch {
            // The loop is bounded only by cancellation of coroutineScope.
            for (i in 0 until Int.MAX_VALUE) {
                val now = EloClock.currentTimeMillis()
                // Example: if the game of the week ends at now + 5000, the loop sleeps 5 s; with
                // no game of the week it sleeps 60 000 ms.
                val nextEvent = gameOfTheWeek.value?.endDate?.time ?: (60_000L + now)

                val delay = (nextEvent - now).toDuration(DurationUnit.MILLISECONDS)
                delay(delay)

                val challenges = updateChallenges()
                updateChallengeProgress(challenges)
                updateGameOfTheWeek(actorUser, challenges)
            }
        }

        // Pushed progress for other users is dropped here before reaching the game of the week
        // collector.
        repository.progressUpdates.collect {
            if (it.userId != actorUser.userId) {
                return@collect
            }

            GameOfTheWeekProgressCollector(this@DefaultChallengeManager, actorUser).emit(it)
        }
    }

    /**
     * Returns null when nothing was stored (challenge not cached, or progress unchanged); for
     * another user's progress it returns an update without caching or emitting.
     */
    internal suspend fun onChallengeProgressUpdated(challengeProgress: ChallengeProgress, actorUserId: String): ProgressUpdate? {
        // only update if the user is the current user
        if (challengeProgress.userId != actorUserId) {
            return ProgressUpdate(challengeProgress, null)
        }

        val challengeId = challengeProgress.challengeId
        // Progress is only cached for challenges already in the challenges namespace.
        dataDao.get<Challenge?>(NAMESPACE_CHALLENGES, challengeId, typeOf<Challenge>())
            ?: run {
                logger.debug { "onChallengeProgressUpdated($challengeProgress): skipping (no challenge)" }
                return null
            }
        val oldProgress = dataDao.get<ChallengeProgress?>(NAMESPACE_CHALLENGE_PROGRESS, challengeId, typeOf<ChallengeProgress>())
        if (oldProgress == challengeProgress) {
            logger.debug { "onChallengeProgressUpdated($challengeProgress): skipping" }
            return null
        }
        // The acknowledged flag is sticky: if either the new or the cached progress has it true,
        // true is stored, e.g. new false and old true stores true.
        dataDao.put(NAMESPACE_CHALLENGE_PROGRESS, challengeId, challengeProgress.withResultAcknowledged(challengeProgress.resultAcknowledged == true || oldProgress?.resultAcknowledged == true))
        val update = ProgressUpdate(challengeProgress, oldProgress)
        // The event is emitted only after the cache write, so listeners reading the cache see the
        // new value.
        _events.emit(ChallengeEvent.ChallengeProgressUpdate(update.progress, update.oldProgress))
        return update
    }

    /**
     * Replaces the cached challenge set with the repository's non-ended, known-type challenges and
     * pairs each with the actor's progress from the repository.
     */
    private suspend fun updateChallenges(): Map<String, Pair<Challenge, ChallengeProgress?>> {
        logger.debug { "updateChallenges" }
        val actorUserId = actorManager.actorUser().userId
        val now = EloClock.currentTimeMillis()
        // active = null requests challenges regardless of active state, and ended ones are dropped
        // just after.
        val onChallenges = repository.challenges(active = null)
            .filter { it.configuration.type !is ChallengeType.Unkown } // filter out unknown challenges
            .filter { !it.isEnded(now, null) }
            .toMap { it.challengeId }
        logger.debug { "updateChallenges: onChallenges: ${onChallenges.values.joinToString()}" }

        val oldChallenges = dataDao.all<Challenge>(NAMESPACE_CHALLENGES, typeOf<Challenge>()).toMap { it.challengeId }
        val toRemove = oldChallenges.values.filter { !onChallenges.containsKey(it.challengeId) }
        val toAdd = onChallenges.values.filter { !oldChallenges.containsKey(it.challengeId) }
        logger.debug { "updateChallenges: removing challenges: ${toRemove.joinToString()}}" }
        logger.debug { "updateChallenges: adding challenges: ${toAdd.joinToString()}" }

        // Cached challenges absent from the fresh set are deleted, then every fresh one is
        // written, overwriting existing entries with server data.
        dataDao.removeAll(NAMESPACE_CHALLENGES, toRemove.map { it.challengeId })
        dataDao.putAll(NAMESPACE_CHALLENGES, onChallenges)

        // One selector per remaining challenge, all for the actor.
        val challengeProgress = repository.challengeProgresses(onChallenges.keys.map { ChallengeProgressSelector(actorUserId, it) })
        logger.debug { "updateChallenges: progress=${challengeProgress.joinToString()}" }

        val progressMap = challengeProgress.toMap { it.challengeId }

        // The cache is reread so the event and the returned map reflect exactly what is stored.
        val challenges = dataDao.all<Challenge>(NAMESPACE_CHALLENGES, typeOf<Challenge>())
        _events.emit(ChallengeEvent.ChallengesUpdated(challenges))

        // The progress side of a pair is null when the repository returned none for that
        // challenge.
        return challenges.associate {
            it.challengeId to Pair(
                it,
                progressMap[it.challengeId],
            )
        }
    }

    private fun updateGameOfTheWeek(actorUser: User, challenges: Map<String, Pair<Challenge, ChallengeProgress?>>, now: Long = EloClock.currentTimeMillis()) {
        // Passes if the lane is unlocked or the actor has at least 3 bookmarks; with a locked
        // lane, 2 bookmarks clears the value and 3 continues, and null bookmarks count as 0.
        if (!actorUser.isLaneUnlocked(UnlockedLane.GameOfTheWeek) && (actorUser.gameBookmarks?.size ?: 0) < 3) {
            logger.debug { "updateGameOfTheWeek: lane not unlocked" }
            gameOfTheWeek.value = null
            return
        }
        logger.debug { "updateGameOfTheWeek" }
        // The voting preview is the votable match preview with the earliest start date.
        val previewChallenge = challenges.values.filter {
            it.first.configuration.type == ChallengeType.VotableMatch && it.first.isPreview(now)
        }.minByOrNull { it.first.startDate.time }

        // Active votable matches are tried latest end date first, and the first one whose
        // configuration yields a first place becomes the game of the week.
        gameOfTheWeek.value = challenges.values.filter {
            it.first.isActive(now, null) && it.first.configuration.type == ChallengeType.VotableMatch
        }.sortedByDescending {
            it.first.endDate
        }.mapNotNull { challengePair ->
            val challenge = challengePair.first
            // When the challenge's progress is not a global aggregation, firstPlace receives null.
            val globalAggregation = challenge.progress as? VotableMatchGlobalProgressAggregation
            return@mapNotNull when (val configuration = challenge.configuration) {
                is VotableMatchConfiguration -> {
                    logger.debug { "checking game of the week $challenge" }
                    configuration.firstPlace(globalAggregation)?.let {
                        GameOfTheWeek(
                            gameId = it,
                            challengeId = challenge.challengeId,
                            startDate = challenge.startDate,
                            endDate = challenge.endDate ?: Date(Long.MAX_VALUE),
                            voting = previewChallenge?.let { it.first to (previewChallenge.second as? VotableMatchProgress) },
                        )
                    }
                }

                else -> null
            }
        }.firstOrNull()
    }

    /**
     * Drops cached progress that has no new value or whose challenge is no longer in the map, then
     * writes the new values.
     */
    private suspend fun updateChallengeProgress(challengeMap: Map<String, Pair<Challenge, ChallengeProgress?>>) {
        val oldProgress = dataDao.all<ChallengeProgress>(NAMESPACE_CHALLENGE_PROGRESS, typeOf<ChallengeProgress>()).toMap { it.challengeId }
        val newProgress = challengeMap.values.mapNotNull { it.second }.toList()
        val progressToRemove = oldProgress.values.filter { !newProgress.any { progress -> progress.challengeId == it.challengeId } || !challengeMap.containsKey(it.challengeId) }

        dataDao.removeAll(NAMESPACE_CHALLENGE_PROGRESS, progressToRemove.map { it.challengeId })
        dataDao.putAll(
            NAMESPACE_CHALLENGE_PROGRESS,
            newProgress
                .filter { challengeMap.containsKey(it.challengeId) }
                .associate {
                    // Example: new true stores true; new false or null stores the old cached flag
                    // if it is true, otherwise false.
                    it.challengeId to it.withResultAcknowledged(it.resultAcknowledged.takeIf { it == true } ?: oldProgress[it.challengeId]?.resultAcknowledged == true)
                }.toMap(),
        )
    }

    /**
     * With ids null only the cache is read; with fresh the repository is queried and the cache
     * updated; otherwise cached entries come first and missing ids are fetched but not cached.
     */
    override suspend fun listChallenges(ids: List<String>?, fresh: Boolean): List<Challenge> {
        if (ids == null) {
            return dataDao.all<Challenge>("challenges", typeOf<Challenge>())
        }

        if (fresh) {
            val response = repository.challenges(ids)
            dataDao.putAll("challenges", response.toMap { it.challengeId })
            return response
        }

        val result = mutableListOf<Challenge>()
        for (id in ids) {
            val entry = dataDao.get<Challenge?>("challenges", id, typeOf<Challenge>()) ?: continue
            result += entry
        }

        // An empty id list, or one fully served from the cache, still leads to a repository call
        // with an empty list.
        return result + repository.challenges(ids.filter { id -> result.none { it.challengeId == id } })
    }

    /**
     * The cast selects the Boolean? overload of challenges rather than the id list one.
     */
    override suspend fun listHistoryChallenges(): List<Challenge> =
        repository.challenges(null as Boolean?)

    override suspend fun listProgresses(userIds: Collection<String>, challengeIds: Collection<String>?): List<ChallengeProgress> {
        // Each user gets one selector per challenge id, or one user-wide selector when
        // challengeIds is null; e.g. 2 users × 40 ids gives 80 selectors in chunks of 30, 30 and
        // 20, so three repository calls.
        val actualProgresses = userIds.map { userId -> challengeIds?.map { challengeId -> ChallengeProgressSelector(userId, challengeId) } ?: listOf(ChallengeProgressSelector(userId)) }.flatten().chunked(30).pmap {
            repository.challengeProgresses(it)
        }.flatten()
        return actualProgresses
    }

    /**
     * A cache hit is returned without contacting the repository; a repository result is returned
     * but not cached here.
     */
    override suspend fun listActorProgresses(challengeId: String?): List<ChallengeProgress> {
        if (challengeId == null) {
            return listActorProgresses()
        }

        val progress = listActorProgress(challengeId)
        if (progress != null) {
            return listOf(progress)
        }

        val progresses = repository.challengeProgresses(listOf(ChallengeProgressSelector(actorManager.actorUser().userId, challengeId)))
        return progresses
    }

    private suspend fun listActorProgresses(): List<ChallengeProgress> {
        return dataDao.all<ChallengeProgress>("challenge_progress", typeOf<ChallengeProgress>())
    }

    private suspend fun listActorProgress(challengeId: String): ChallengeProgress? {
        return dataDao.get<ChallengeProgress?>("challenge_progress", challengeId, typeOf<ChallengeProgress>())
    }

    /**
     * Returns cached progress without rejoining; otherwise joins remotely and passes the result
     * through onChallengeProgressUpdated, which caches it only if the challenge is cached.
     */
    override suspend fun joinChallenge(challengeId: String): ChallengeProgress {
        val existingProgress = dataDao.get<ChallengeProgress?>("challenge_progress", challengeId, typeOf<ChallengeProgress>())

        if (existingProgress != null) {
            return existingProgress
        }
        val challengeProgress = repository.joinChallenge(challengeId)
        onChallengeProgressUpdated(challengeProgress, actorManager.actorUser().userId)
        return challengeProgress
    }

    override suspend fun updateChallengeProgress(challengeId: String, action: ChallengeProgressUpdateAction): ChallengeProgress {
        logger.debug { "updateChallengeProgress: $challengeId with $action" }
        val challengeProgress = repository.updateChallengeProgress(challengeId, action)
        // The result of onChallengeProgressUpdated is ignored, and the repository's progress is
        // returned either way.
        onChallengeProgressUpdated(challengeProgress, actorManager.actorUser().userId)

        // After a vote, challenges and progress are reloaded in the background without recomputing
        // the game of the week; runCatching keeps a failed reload from surfacing in
        // applicationScope.
        if (action is ChallengeProgressUpdateAction.VotableMatchVote) {
            applicationScope.launch {
                runCatching {
                    val challenges = updateChallenges()
                    updateChallengeProgress(challenges)
                    challenges
                }
            }
        }

        return challengeProgress
    }

    /**
     * Refreshes challenges and progress in the required order, but leaves gameOfTheWeek unchanged.
     */
    override suspend fun refresh() {
        val challenges = updateChallenges()
        updateChallengeProgress(challenges)
    }

    companion object {
        private const val DATA_VERSION = "4"
        /**
         * The list and join methods use literal strings that must stay equal to these namespace
         * names.
         */
        private const val NAMESPACE_CHALLENGES = "challenges"
        private const val NAMESPACE_CHALLENGE_PROGRESS = "challenge_progress"
    }
}
