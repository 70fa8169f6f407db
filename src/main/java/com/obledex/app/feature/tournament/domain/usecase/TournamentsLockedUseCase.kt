/*
 * Decides whether tournaments are locked for a user. They are unlocked whenever the
 * "RegularTournaments" lane is unlocked, and otherwise locked only while the user has no puzzle
 * game statuses. The suspend overload loads the actor and their statuses itself, while the
 * internal one checks values the caller already holds.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isLaneUnlocked
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository

class TournamentsLockedUseCase(
    private val puzzleRepository: PuzzleRepository,
    private val actorManager: ActorManager,
) {
    suspend operator fun invoke(): Boolean {
        val actorUser = actorManager.actorUser()
        // Checked first, so an unlocked lane skips the repository call.
        if (actorUser.isLaneUnlocked(UnlockedLane.Unknown("RegularTournaments"))) return false
        return puzzleRepository.listPuzzleGameStatuses(actorUser.userId).isEmpty()
    }

    internal operator fun invoke(
        actorUser: User,
        achievements: Map<String, PuzzleGameStatus>,
    ): Boolean {
        if (actorUser.isLaneUnlocked(UnlockedLane.Unknown("RegularTournaments"))) return false
        return achievements.isEmpty()
    }
}
