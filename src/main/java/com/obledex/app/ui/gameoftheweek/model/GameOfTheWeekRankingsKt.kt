/*
 * Builds rankings for the first-place package of the latest votable match started before the
 * current game of the week. Challenge history and the match's aggregated progress and
 * configuration feed the first-place lookup. That package's rankings are then joined with users,
 * and any missing piece yields null.
 */
@file:JvmName("GameOfTheWeekRankingsKt")

package com.obledex.app.ui.gameoftheweek.model

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.challenge.ChallengeType
import com.obledex.app.core.business.challenge.VotableMatchConfiguration
import com.obledex.app.core.business.challenge.VotableMatchGlobalProgressAggregation
import com.obledex.app.core.business.challenge.VotableMatchProgress
import com.obledex.app.core.business.challenge.listActorProgress
import com.obledex.app.core.business.ranking.challengeRankings
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.toMap

suspend fun EloApplication.gameOfTheWeekRankings(actorUser: User): GameOfTheWeekRankings? {
	// Without a current game of the week there is no reference date, so nothing is returned.
	val gameOfTheWeek = challengeManager.gameOfTheWeek.value ?: return null

	// Challenges without an end date count as 0 and sort last.
	val challenges = challengeManager.listHistoryChallenges().filter { challenge ->
		challenge.configuration.type == ChallengeType.VotableMatch
	}.sortedByDescending { challenge ->
		challenge.endDate?.time ?: 0
	}

	// Most recent votable match that started before the current game of the week
	val challenge = challenges.firstOrNull { challenge ->
		challenge.configuration.type == ChallengeType.VotableMatch && challenge.startDate.before(gameOfTheWeek.startDate)
	} ?: return null

	val aggregation = challenge.progress as? VotableMatchGlobalProgressAggregation ?: return null
	val configuration = challenge.configuration as? VotableMatchConfiguration ?: return null
	// Actor progress is optional; a missing or differently typed one only makes actorCongratulated
	// false.
	val actorProgress = challengeManager.listActorProgress(challenge.challengeId) as? VotableMatchProgress

	val firstPlaceGamePackageId = configuration.firstPlace(aggregation) ?: return null
	val firstPlaceGamePackage = gamePackageManager.gamePackage(firstPlaceGamePackageId) ?: return null

	val rankings = rankingManager.challengeRankings(challenge.challengeId, firstPlaceGamePackage, 1, 3).toMap { ranking ->
		ranking.userId
	}
	if (rankings.isEmpty()) return null

	// Users missing from the lookup are dropped, and the list is ordered by points, highest first,
	// not by rank.
	val users = userManager.usersByUserId(rankings.keys).mapNotNull { user ->
		rankings[user.userId]?.let { ranking ->
			GameOfTheWeekRankings.Ranking(user, ranking.rank, ranking.points)
		}
	}.sortedByDescending { ranking -> ranking.points }

	return GameOfTheWeekRankings(actorUser, challenge.challengeId, firstPlaceGamePackage, users, aggregation.congratulations, actorProgress?.congratulated ?: false)
}
