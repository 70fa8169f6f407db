/*
 * Forwards every emitted challenge progress to the manager, then copies it into the current Game
 * of the Week match when it belongs to that match's voting challenge.
 */
package com.obledex.app.challenge.implementation

import com.obledex.app.core.business.challenge.ChallengeProgress
import com.obledex.app.core.business.challenge.VotableMatchProgress
import com.obledex.app.core.business.user.User
import kotlinx.coroutines.flow.FlowCollector

internal class GameOfTheWeekProgressCollector(
	private val manager: DefaultChallengeManager,
	private val actorUser: User,
) : FlowCollector<ChallengeProgress> {

	override suspend fun emit(
		value: ChallengeProgress
	) {
		manager.onChallengeProgressUpdated(value, actorUser.userId)
		val currentMatch = manager.gameOfTheWeek.value
		currentMatch ?: return
		val voting = currentMatch.voting ?: return
		if (voting.first.challengeId != value.challengeId) return
		// A progress that is not a VotableMatchProgress sets the second slot to null rather than
		// keeping the earlier value.
		val votting = voting.copy(
			second = value as? VotableMatchProgress,
		)
		manager.gameOfTheWeek.value = currentMatch.copy(voting = votting)
	}

}
