/*
 * Reruns the manager's session setup whenever the actor user changes in a way that matters: nulls
 * are skipped, repeats are dropped by the comparison below, and collectLatest cancels the running
 * onSessionChanged call before handling a newer user.
 */
package com.obledex.app.challenge.implementation

import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.isLaneUnlocked
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

internal class DefaultChallengeManagerSessionCollector(
	private val manager: DefaultChallengeManager,
) {

	suspend operator fun invoke(
		scope: CoroutineScope,
		userId: String,
	) {
		// Runs until the flow ends; the nested coroutineScope makes work launched in the scope
		// handed to onSessionChanged get cancelled along with it.
		manager
            .actorManager
			.actorUser
			.filterNotNull()
			.distinctUntilChanged { a, b ->
				// Re-emit only when the user, the Game of the Week lane or the bookmark count changes.
				a.userId == b.userId &&
						a.isLaneUnlocked(UnlockedLane.GameOfTheWeek) == b.isLaneUnlocked(UnlockedLane.GameOfTheWeek) &&
						a.gameBookmarks?.size == b.gameBookmarks?.size
			}
			.collectLatest { user -> coroutineScope { manager.onSessionChanged(user, this) } }
	}

}
