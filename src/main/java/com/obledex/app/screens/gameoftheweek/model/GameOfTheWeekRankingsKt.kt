/*
 * Builds a rankings snapshot from the latest-ending votable-match challenge that started before
 * the current game of the week. It reads that challenge's aggregated progress to find the
 * first-placed entry, then resolves its game package. Next it fetches that package's rankings for
 * the challenge, joins them with user records and adds congratulation counts. Each missing piece
 * returns null instead of a partial result.
 */
@file:JvmName("GameOfTheWeekRankingsKt")

package com.obledex.app.screens.gameoftheweek.model

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.challenge.ChallengeType
import com.obledex.app.core.business.challenge.VotableMatchConfiguration
import com.obledex.app.core.business.challenge.VotableMatchGlobalProgressAggregation
import com.obledex.app.core.business.challenge.VotableMatchProgress
import com.obledex.app.core.business.challenge.listActorProgress
import com.obledex.app.core.business.ranking.challengeRankings
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.toMap

suspend fun EloApplication.gameOfTheWeekRankings(
    actorUser: User,
): GameOfTheWeekRankings? {
    val gameOfTheWeek = challengeManager.gameOfTheWeek.value ?: return null
    // A null end date sorts as 0, so such challenges are tried last; firstOrNull then takes the
    // latest-ending one whose start precedes the game of the week's start.
    val highestVotableMatchChallenge = challengeManager.listHistoryChallenges()
        .filter { it.configuration.type == ChallengeType.VotableMatch }
        .sortedByDescending { it.endDate?.time ?: 0L }
        .firstOrNull { it.configuration.type == ChallengeType.VotableMatch && it.startDate.before(gameOfTheWeek.startDate) }
        ?: return null

    val challengeProgress = highestVotableMatchChallenge.progress as? VotableMatchGlobalProgressAggregation
        ?: return null
    val configuration = highestVotableMatchChallenge.configuration as? VotableMatchConfiguration
        ?: return null

    // Optional: if the cast or lookup gives nothing, actorCongratulated falls back to false rather
    // than aborting.
    val actorProgress =
        challengeManager.listActorProgress(highestVotableMatchChallenge.challengeId) as? VotableMatchProgress

    val firstPlace = configuration.firstPlace(challengeProgress)
        ?: return null
    val gamePackage = gamePackageManager.gamePackage(firstPlace)
        ?: return null

    val globalRankings = rankingManager.challengeRankings(
        highestVotableMatchChallenge.challengeId,
        gamePackage,
        1,
        3,
    )
        .toMap { it.userId }
    // Returning here skips the user lookup when nobody is ranked.
    if (globalRankings.isEmpty()) {
        return null
    }

    val users = userManager.usersByUserId(globalRankings.keys)
    // Only users returned by the lookup that also have a ranking entry are kept, ordered by points
    // with the highest first; each rank is copied as given, not recomputed.
    return GameOfTheWeekRankings(
        actorUser = actorUser,
        challengeId = highestVotableMatchChallenge.challengeId,
        gamePackage = gamePackage,
        rankings = users
            .mapNotNull { user ->
                globalRankings[user.userId]
                    ?.let {
                        GameOfTheWeekRankings.Ranking(
                            user = user,
                            rank = it.rank,
                            points = it.points,
                        )
                    }
            }
            .sortedByDescending { it.points },
        congratulations = challengeProgress.congratulations,
        actorCongratulated = actorProgress?.congratulated ?: false,
    )
}
