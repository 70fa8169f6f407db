package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleLocalization
import com.obledex.app.feature.puzzle.domain.models.PuzzleType
import com.obledex.app.feature.tournament.domain.models.Tournament
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlin.time.Duration
import org.threeten.bp.temporal.ChronoField
import org.threeten.bp.temporal.ChronoUnit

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
    val currentDateStartMillis = EloClock.currentTimeMillis()
    // The start offset is measured from the current time. The end is that start plus the duration,
    // so a negative offset gives a tournament that has already begun.
    val endDate = Date(currentDateStartMillis + startDate.inWholeMilliseconds + duration.inWholeMilliseconds)
    // A non-empty pool always yields at least 5 participants, even when it holds fewer ids. For
    // example, a pool of 3 gives a count of 5.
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
    // The offset start is truncated to midnight again, so offsets shorter than a day fall on the
    // same calendar day.
    val startDate = (currentDate.epochMillis + startDate.inWholeMilliseconds)
        .toZonedDateTime()
        .with(ChronoField.MILLI_OF_DAY, 0L)
    // The end is the last millisecond before day start plus whole days. For example, one day ends
    // at 23:59:59.999; a duration under one day ends before the start.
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
 * Only Regular tournaments are supported; any other subtype throws.
 */
private fun Tournament.withFinished(finished: Boolean): Tournament.Regular =
    when (this) {
        is Tournament.Regular -> copy(isFinished = finished)
        else -> throw NotImplementedError()
    }
