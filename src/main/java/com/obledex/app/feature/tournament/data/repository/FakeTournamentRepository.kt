/*
 * Serves tournament data from memory: on first access it builds a fixed list of sample tournaments
 * whose participants are drawn from the other members of the actor's groups. Every method that
 * reads or changes that list, the per-tournament batches or the flag set runs under one mutex, so
 * the lazy build in tournaments() happens at most once. Joining a tournament updates the cached
 * list in place, pushes the updated tournament through an event channel, and creates a batch when
 * the tournament is running at that moment. A separate batch join adds the actor to that batch.
 * Progress is a single state-flow slot that holds one tournament at a time, and the buy-in and
 * on-fire calls only change it while it still holds the given id.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IdUtils
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentParticipant
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.repository.JoinTournamentBatchResult
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import java.util.Date
import kotlin.random.Random
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.threeten.bp.temporal.ChronoField
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleLocalization
import com.obledex.app.feature.puzzle.domain.models.PuzzleType
import java.util.Locale
import kotlin.time.Duration
import org.threeten.bp.temporal.ChronoUnit

class FakeTournamentRepository(
    private val groupManager: GroupManager,
    private val actorManager: ActorManager,
) : TournamentRepository {

    private val logger = EloLogger()

    /**
     * Guards the cached list, the batch map and the flag set; the progress state flow is read and
     * written without it.
     */
    private val mutex = Mutex()
    /**
     * Stays null until the first tournaments() call, then holds the same list for the repository's
     * lifetime; joinTournament replaces entries in it directly.
     */
    private var _tournaments: MutableList<Tournament>? = null
    /**
     * joinTournament writes updated tournaments here, and observeTournamentUpdated reads them back
     * filtered by id.
     */
    private val tournamentEventChannel = EventChannel<Tournament>()
    /**
     * Holds at most one batch per tournament id; joining during the running window overwrites any
     * earlier batch.
     */
    private val tournamentBatches = mutableMapOf<String, TournamentBatch>()
    /**
     * Holds progress for only one tournament; asking for another id replaces it.
     */
    private val tournamentProgress = MutableStateFlow<TournamentProgress?>(null)
    private val tournamentFlags = mutableSetOf<String>()

    /**
     * Does nothing, because the sample list is built once and never reloaded.
     */
    override suspend fun refresh() {
    }

    /**
     * Returns the cache if it exists. Otherwise it waits for the first non-null group map and
     * builds the list from those members. Callers hold the mutex, which stops two builds from
     * running at once.
     */
    private suspend fun tournaments(): MutableList<Tournament> {
        _tournaments?.let { return it }

        val groups = groupManager.groups.filterNotNull().first()
        val memberUserIds = groups.values.map { g -> g.memberUserIds }.flatten().toSet()
        val actor = actorManager.actorUser()
        // Removing the actor means a new tournament never lists the actor as a participant before
        // they join. For example, members {a, b, actor} give the pool {a, b}.
        val otherUserIds = memberUserIds - actor.userId
        val now = EloClock.now()
        val list = mutableListOf<Tournament>()
        // The start is 15 seconds in the past and the length is one minute, so this tournament is
        // running for the first 45 seconds after the list is built.
        list += createTournament(
            "ba",
            (-15).seconds,
            1.minutes,
            "caveofdoom",
            otherUserIds,
        ).copy(
            potSize = mapOf(Asset.Jewel to 200L),
            maxRuns = 1,
            buyInPrice = mapOf(Asset.Unavailable to 200L),
        )
        // Starts at midnight two days from today
        val startOffset = run {
            val currentEpochMillis = now.epochMillis
            val midnight = now.with(ChronoField.MILLI_OF_DAY, 0L)
            val midnightEpochMillis = midnight.epochMillis
            // Example: at 14:30 the offset is 14.5 hours, so 2 days minus 14.5 hours is 33.5
            // hours, and now plus 33.5 hours lands on midnight.
            val offsetMillis = currentEpochMillis - midnightEpochMillis
            2.days - offsetMillis.milliseconds
        }
        // The schedule values are 9 and 10 hours in milliseconds, which are 32,400,000 and
        // 36,000,000.
        list += createTournament(
            "c",
            startOffset,
            4.days,
            "germz",
            otherUserIds,
        ).copy(
            maxRuns = 3,
            scheduleConfig = Tournament.ScheduleConfig(
                9.hours.inWholeMilliseconds,
                10.hours.inWholeMilliseconds,
            )
        )
        // Tournaments d to h start 7 to 11 days ahead and are not marked finished.
        list += createTournament("d", 7.days, 3.hours, "quiz-party", otherUserIds)
        list += createTournament("e", 8.days, 1.hours + 7.minutes, "bubbleshooter", otherUserIds)
        list += createTournament("f", 9.days, 1.hours + 33.minutes, "reducto", otherUserIds)
        list += createTournament("g", 10.days, 3.hours, "rummy", otherUserIds)
        list += createTournament("h", 11.days, 3.hours, "caveofdoom", otherUserIds)
        // Every tournament from i onward is marked finished. This one began 12,000,000 ms (200
        // minutes) ago and lasts 3 hours, so it ended 20 minutes ago.
        list += createTournament("i", (-12_000_000L).milliseconds, 3.hours, "dicetime", otherUserIds, true)
        list += createTournament("j", -2.days, 2.hours, "tictactoe", otherUserIds, true)
        list += createTournament("k", -3.days, 2.hours + 33.minutes, "germz", otherUserIds, true)
        list += createTournament("l", -100.days, 3.hours, "dicetime", otherUserIds, true)
        list += createTournament("m", -1000.days, 2.hours, "tictactoe", otherUserIds, true)
        list += createTournament("n", -1023.days, 2.hours + 33.minutes, "germz", otherUserIds, true)
        list += createTournament("o", -1423.days, 2.hours + 33.minutes, "backgammon", otherUserIds, true)

        // The list is cached before it is returned, so later calls share this same instance.
        _tournaments = list

        return list
    }

    /**
     * The refresh flag is ignored. Callers receive the cached list itself, which later joins
     * change.
     */
    override suspend fun listTournaments(refresh: Boolean): List<Tournament> {
        return mutex.withLock { tournaments() }
    }

    override suspend fun listFinishedTournaments(): List<Tournament> {
        return mutex.withLock { tournaments().filter { it.finished } }
    }

    override suspend fun getTournament(tournamentId: String): Tournament? {
        return mutex.withLock { tournaments().firstOrNull { it.tournamentId == tournamentId } }
    }

    override suspend fun getTournaments(tournamentIds: Collection<String>): List<Tournament> {
        // Results follow the order of the cached list, not the order of tournamentIds. Unknown ids
        // are simply skipped.
        return mutex.withLock { tournaments().filter { tournamentIds.contains(it.tournamentId) } }
    }

    override suspend fun joinTournament(
        tournamentId: String,
        actorUserId: String,
    ): Tournament {
        // The time is read before the delay, so the running-window check uses the moment the call
        // started.
        val now = EloClock.currentTimeMillis()
        // The 2.5-second latency happens outside the lock, so other calls can proceed while it
        // waits.
        delay(2500.milliseconds)
        return mutex.withLock {
            val list = tournaments()
            // An unknown id fails requireNotNull with IllegalArgumentException; the next line
            // rejects a user who is already a participant.
            val i = requireNotNull(list.indexOfFirstOrNull { it.tournamentId == tournamentId })
            val tournament = list[i]
            require(!tournament.participantUserIds.contains(actorUserId))
            when (tournament) {
                is Tournament.Regular -> {
                    val updated = tournament.copy(
                        participantCount = tournament.participantCount + 1,
                        participantUserIds = (tournament.participantUserIds + actorUserId).sortedBy { it != actorUserId },
                        joined = true,
                    )
                    list[i] = updated
                    // The range includes both ends. For tournament "ba", a join within about 45
                    // seconds of the build creates a batch.
                    if (now in tournament.startDate.epochMillis..tournament.endDate.epochMillis) {
                        tournamentBatches[tournamentId] = createTournamentBatch(actorUserId, tournamentId)
                    }
                    tournamentEventChannel.tryEmit(updated)
                    updated
                }
                else -> TODO()
            }
        }
    }

    /**
     * Builds a batch from other group members, without the actor, with fixed values of 18 players
     * per match and refreshAt 7000. The actor is added later by joinTournamentBatch. It is called
     * while the mutex is held and waits for a group map.
     */
    private suspend fun createTournamentBatch(
        actorUserId: String,
        tournamentId: String,
    ): TournamentBatch {
        val groups = groupManager.groups.filterNotNull().first()
        val otherUserIds = groups.values.map { g -> g.memberUserIds }.flatten().toSet() - actorUserId
        val batchId = IdUtils.generateId()
        // Keeps at most 11 of the other members, each stamped with the current time.
        val participantUserIds = otherUserIds.toList().limit(11)
        val batch = TournamentBatch(
            batchId = batchId,
            tournamentId = tournamentId,
            playersPerMatch = 18,
            participants = participantUserIds.map { TournamentParticipant(it, Date()) },
            refreshAt = 7000,
        )
        return batch
    }

    /**
     * Needs a batch already created by joinTournament for this tournament, and an actor who is not
     * yet in it; either failure throws IllegalArgumentException. runIndex and timezoneOffset are
     * ignored, and the result is always BatchUpdated.
     */
    override suspend fun joinTournamentBatch(
        tournamentId: String,
        actorUserId: String,
        runIndex: Int?,
        timezoneOffset: Int?,
    ): JoinTournamentBatchResult {
        return mutex.withLock {
            val currentBatch = requireNotNull(tournamentBatches[tournamentId])
            require(!currentBatch.hasJoined(actorUserId))
            val updatedBatch = currentBatch.copy(
                participants = (currentBatch.participants + TournamentParticipant(
                    actorUserId,
                    Date()
                )).sortedBy { it.userId },
            )
            tournamentBatches[tournamentId] = updatedBatch
            JoinTournamentBatchResult.BatchUpdated(updatedBatch)
        }
    }

    override suspend fun getCurrentTournamentBatch(tournamentId: String): TournamentBatch? {
        return mutex.withLock {
            tournamentBatches[tournamentId]
        }
    }

    /**
     * Integer division gives the battle count, and leftovers stay unmatched. With 12 participants
     * and 5 per battle, there are 2 battles, 10 are matched, and natural is false, so the given
     * user is never picked. With 10 participants, everyone is matched. A playersPerBattle of zero
     * throws ArithmeticException.
     */
    private fun performMatching(
        battleBatch: TournamentBatch,
        userId: String,
        playersPerBattle: Int
    ): TournamentBatch {
        val battleCount = battleBatch.participants.size / playersPerBattle
        val participants = battleBatch.participants.toMutableList()
        // When everyone fits into a battle, the given user is matched as well
        val natural = battleCount * playersPerBattle == participants.size
        repeat(battleCount) {
            val matchId = IdUtils.createMatchId()
            repeat(playersPerBattle) {
                var i: Int
                // Random indexes are drawn until one is found that has no match yet and is allowed
                // for this user.
                do {
                    i = Random.nextInt(0, participants.size)
                } while (participants[i].matchId != null || !natural && participants[i].userId == userId)

                participants[i] = participants[i].copy(matchId = matchId)
            }
        }
        // The batch is marked finished whether or not everyone received a match.
        return battleBatch.copy(
            participants = participants,
            finished = true,
        )
    }

    /**
     * Emits the current batch once, if there is one, and then completes. The lock is released
     * before the emit.
     */
    override fun observeTournamentBatchUpdated(tournamentId: String): Flow<TournamentBatch> = flow {
        mutex.withLock { tournamentBatches[tournamentId] }?.let { emit(it) }
    }

    override fun observeTournamentUpdated(tournamentId: String): Flow<Tournament> = flow {
        tournamentEventChannel
            .filter { it.tournamentId == tournamentId }
            .onEach { emit(it) }
            .collect()
    }

    override suspend fun getTournamentProgress(
        tournamentId: String,
        fresh: Boolean,
    ): TournamentProgress? {
        // The slot is only reset when the id differs, so buy-in and on-fire changes for the same
        // tournament are kept. The fresh flag is ignored.
        if (tournamentProgress.value?.tournamentId != tournamentId) tournamentProgress.value = TournamentProgress(tournamentId, false, 0)
        return tournamentProgress.value
    }

    override suspend fun getTournamentProgresses(
        tournamentIds: Collection<String>,
    ): List<TournamentProgress> {
        // Always empty, regardless of the ids passed.
        return emptyList()
    }

    /**
     * As a StateFlow, this delivers the current value to each new collector and then later
     * changes; updates that are equal to the current value are not delivered again.
     */
    override fun observeTournamentProgressUpdated(tournamentId: String): Flow<TournamentProgress> = flow {
        tournamentProgress
            .filterNotNull()
            .filter { it.tournamentId == tournamentId }
            .collect { emit(it) }
    }

    /**
     * The id is checked after the delay, so a getTournamentProgress call for another tournament
     * during that wait turns this into a no-op.
     */
    override suspend fun buyIn(tournamentId: String) {
        delay(500.milliseconds)
        if (tournamentProgress.value?.tournamentId != tournamentId) return
        tournamentProgress.value = tournamentProgress.value?.copy(buyIn = true)
    }

    /**
     * Works like buyIn but sets onFire.
     */
    override suspend fun buyOnFire(tournamentId: String) {
        delay(500.milliseconds)
        if (tournamentProgress.value?.tournamentId != tournamentId) return
        tournamentProgress.value = tournamentProgress.value?.copy(onFire = true)
    }

    /**
     * Adding or removing the same id twice has no further effect.
     */
    override suspend fun flagTournament(tournamentId: String, flag: Boolean) {
        mutex.withLock {
            if (flag) {
                tournamentFlags += tournamentId
            } else {
                tournamentFlags -= tournamentId
            }
        }
    }

    override suspend fun isTournamentFlagged(tournamentId: String): Boolean {
        return mutex.withLock { tournamentFlags.contains(tournamentId) }
    }

}

/**
 * startDate is an offset from now, and the end is now plus offset plus duration. The participant
 * count is a random value in [0, pool size) raised to at least 5, and an empty pool gives 0. For
 * example, a pool of 8 gives a count of 5 to 7. A pool of 2 still gives a count of 5, but only 2
 * user ids.
 */
private fun createTournament(
    id: String,
    startDate: Duration,
    duration: Duration,
    gameId: String,
    participantUserIdsPool: Set<String>,
    isFinished: Boolean = false,
    language: String = Locale.getDefault().language,
    promotion: String? = null
): Tournament.Regular {
    // Reading the clock once gives start and end the same base time.
    val currentDateStartMillis = EloClock.currentTimeMillis()
    val endDate = Date(currentDateStartMillis + startDate.inWholeMilliseconds + duration.inWholeMilliseconds)
    val participantCount = if (participantUserIdsPool.isNotEmpty()) maxOf(5, Random.nextInt(participantUserIdsPool.size)) else 0

    return Tournament.Regular(
        id = id,
        startDate = Date(currentDateStartMillis + startDate.inWholeMilliseconds).toZonedDateTime(),
        endDate = endDate.toZonedDateTime(),
        game = gameId,
        language = language,
        entryFees = mapOf(Asset.Jewel to 2L),
        participantsCount = participantCount,
        participantUserIds = participantUserIdsPool.shuffled().limit(participantCount),
        isFinished = isFinished,
        localizations = promotion?.let { promotion ->
            mapOf("de" to Tournament.Localization(promotion)) }
    )
}

/**
 * Start dates are aligned to midnight: today's midnight plus the offset is truncated to its own
 * midnight, so 1.5 days lands on tomorrow's midnight. The end is start plus the whole days in the
 * duration, minus 1 ms. For example, 3 days ends at the last millisecond of the third day, and 36
 * hours counts as one day. Localizations are an empty map when there is no promotion.
 */
private fun createPuzzle(
    id: String,
    startDate: Duration,
    duration: Duration,
    gameId: String,
    participantUserIdsPool: Set<String> = emptySet(),
    isFinished: Boolean = false,
    language: String = Locale.getDefault().language,
    promotion: String? = null,
    actorJoined: Boolean = false
): DailyPuzzle {
    val currentDate = EloClock.now().with(ChronoField.MILLI_OF_DAY, 0L)
    val startDate = (currentDate.epochMillis + startDate.inWholeMilliseconds)
        .toZonedDateTime()
        .with(ChronoField.MILLI_OF_DAY, 0L)
    val endDate = startDate
        .plusDays(duration.inWholeDays)
        .minus(1, ChronoUnit.MILLIS)
    val participantCount =
        if (participantUserIdsPool.isNotEmpty()) maxOf(5, Random.nextInt(participantUserIdsPool.size))
        else 0

    return DailyPuzzle(
        id = id,
        type = PuzzleType.Daily,
        startDate = startDate,
        endDate = endDate,
        game = gameId,
        participantsCount = participantCount,
        localizations = promotion?.let { promotion ->
            mapOf("de" to PuzzleLocalization(promotion)) } ?: emptyMap(),
        starRewardsAmounts = listOf(5, 10, 15),
        starRewardsGifts = listOf(emptyAssets, emptyAssets, emptyAssets)
    )
}

/**
 * Regular tournaments are copied with the new finished value; any other subtype throws
 * NotImplementedError.
 */
private fun Tournament.withFinished(finished: Boolean): Tournament.Regular =
    when (this) {
        is Tournament.Regular -> copy(isFinished = finished)
        else -> throw NotImplementedError()
    }
