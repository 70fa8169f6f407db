/*
 * Launches a job in the application scope that reads the current snapshot of active matches. It
 * keeps those marked as reward matches that isActive accepts for the acting user, and asks the
 * game card manager to show each one. The returned Job lets callers wait for or cancel the work.
 * The snapshot is read once, so matches that appear afterwards are not shown.
 */
package com.obledex.app.feature.poolmatches.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.isActive
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ShowActiveNewbieMatchesUseCase(
    val matchManager: MatchManager,
    val gameCardManager: GameCardManager,
    val actorManager: ActorManager,
    val applicationScope: ApplicationScope,

    ) {

    operator fun invoke(): Job {
        return applicationScope.launch {
            val userId = actorManager.actorUser().userId
            val matches = matchManager.activeMatches.value.filter {
                it.rewardMatch && it.isActive(userId)
            }
            if (matches.isEmpty()) {
                return@launch
            }

            matches.forEach {
                gameCardManager.showGame(it.matchId, true)
            }
        }
    }
}
