/*
 * Maps a deserialized RemotePuzzle into a domain Puzzle, picking the subtype from its type string
 * and translating the nested localization, league and run type strings through the private helpers
 * below. League and run type strings must match exactly, and unknown values become null instead of
 * failing. Level lists go through limit with a count taken from the mapped league.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.core.utils.limit
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleLocalization
import com.obledex.app.feature.puzzle.domain.models.PuzzleRunType
import com.obledex.app.feature.puzzle.domain.models.PuzzleType
import com.obledex.app.feature.tournament.domain.models.PointsUnit

/**
 * Both "League" and "Event" build a DailyPuzzle, and only "Event" sets isEvent. "Onboarding"
 * keeps one level but passes every reward. Any other type string returns null, so callers must
 * handle a missing puzzle.
 */
fun RemotePuzzle.asPuzzle(): Puzzle? = when (type) {
    "League", "Event" -> {
        // This local league shadows the raw string property, so from here on it is the mapped
        // enum, or null when the string is absent or not recognized.
        val league = league?.asDailyPuzzleLeague()
        DailyPuzzle(
            puzzleId = puzzleId,
            type = PuzzleType.Daily,
            startDate = startDate,
            endDate = endDate,
            gameId = gameId,
            participantCount = participantCount,
            localizations = localizations?.asPuzzleLocalizations() ?: emptyMap(),
            rankingType = rankingType,
            levels = levels.limit(league?.stars?.size ?: 3),
            levelRewards = levelRewards.limit(league?.stars?.size ?: 3),
            retryPrice = retryPrice,
            lateRetryPrice = lateRetryPrice,
            pointsUnit = PointsUnit.valueOf(pointsUnit),
            league = league,
            runCount = runCount,
            runType = runType.asPuzzleRunType(),
            tournamentId = tournamentId,
            previousPuzzleId = previousPuzzleId,
            isEvent = type == "Event"
        )
    }
    "Onboarding" -> OnboardingPuzzle(
        puzzleId = puzzleId,
        type = PuzzleType.Onboarding,
        startDate = startDate,
        endDate = endDate,
        gameId = gameId,
        participantCount = participantCount,
        localizations = localizations?.asPuzzleLocalizations() ?: emptyMap(),
        rankingType = rankingType,
        levels = levels.limit(1),
        levelRewards = levelRewards,
        retryPrice = retryPrice,
        lateRetryPrice = lateRetryPrice,
        pointsUnit = PointsUnit.valueOf(pointsUnit),
        runCount = runCount,
        runType = runType.asPuzzleRunType(),
        tournamentId = tournamentId
    )
    else -> null
}

/**
 * Keeps each locale key and copies only promotion and description, so an empty map stays empty.
 */
private fun Map<String, RemotePuzzleLocalization>.asPuzzleLocalizations(): Map<String, PuzzleLocalization> =
    mapValues { (_, it) -> PuzzleLocalization(promotion = it.promotion, description = it.description) }

/**
 * Matching is case-sensitive: "gold" yields null, which also removes the star count used for limit
 * in asPuzzle.
 */
private fun String.asDailyPuzzleLeague(): DailyPuzzleLeague? = when (this) {
    "Gold" -> DailyPuzzleLeague.Gold
    "Silver" -> DailyPuzzleLeague.Silver
    "Ruby" -> DailyPuzzleLeague.Ruby
    else -> null
}

/**
 * An unrecognized run type yields null instead of throwing, and that null goes straight into the
 * domain model.
 */
private fun String.asPuzzleRunType(): PuzzleRunType? = when (this) {
    "Daily" -> PuzzleRunType.Daily
    "DailyPlus" -> PuzzleRunType.DailyPlus
    "Anytime" -> PuzzleRunType.Anytime
    else -> null
}
