/*
 * Builds a two-player test match when the view model is created and exposes it as UI state. Its
 * init coroutine takes the current actor user, picks a fixed opponent account, loads the game
 * package for gameId and wraps a new Match in a DebugMatchContext. The state stays Loading until
 * that chain finishes. It then becomes Loaded with both users and the context.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.NanoIdUtils
import com.obledex.app.game.impl.DebugMatchContext
import java.util.Date
import kotlinx.coroutines.launch

class TournamentMatchTestViewModel(
    private val userManager: UserManager,
    private val gamePackageRepository: GamePackageRepository,
) : AbstractStateReducerFlowViewModel<TournamentMatchTestViewModel.State, TournamentMatchTestViewModel.Event>(
    initialState = State.Loading
) {
    sealed class Event {}

    /**
     * Observers see Loading until the init coroutine calls updateState. Loaded holds everything
     * needed to show the match.
     */
    sealed class State {
        object Loading : State()

        data class Loaded(
            val actor: User,
            val opponent: User,
            val matchContext: AbstractMatchContext
        ) : State()
    }

    /**
     * The same id is used to look up the package and as the match's gameId, so the two stay in
     * step.
     */
    private val gameId = "tictactoe"

    init {
        coroutineScope.launch {
            val actor = userManager.actorUser()
            // The opponent is whichever of the two fixed test users is not the actor.
            val opponent = (if (actor.userId == "cRNPW6x7cB") "QYmw1Gt1rM" else "cRNPW6x7cB").run {
                // requireNotNull throws if the lookup gives null, which stops this block before
                // any Loaded state is set.
                requireNotNull(userManager.userByUserId(this))
            }
            // A missing package stops the block in the same way. The package's version is copied
            // into the match.
            val gamePackage = requireNotNull(gamePackageRepository.gamePackage(gameId))
            // Each new instance gets a fresh 10-character match id.
            val matchId = NanoIdUtils.randomNanoId(size = 10)

            // The actor is player index 0 and the opponent index 1. actorUserId equals player 0's
            // userId.
            val matchContext = DebugMatchContext(
                actorUserId = actor.userId,
                match = Match(
                    matchId = matchId,
                    round = 1,
                    gameId = gameId,
                    gameVersion = gamePackage.version,
                    creationDate = Date(),
                    players = listOf(
                        Player(
                            index = 0,
                            type = PlayerType.User,
                            userId = actor.userId
                        ),
                        Player(
                            index = 1,
                            type = PlayerType.User,
                            userId = opponent.userId
                        )
                    )
                ),
                gamePackage = gamePackage
            )

            updateState {
                State.Loaded(
                    actor = actor,
                    opponent = opponent,
                    matchContext = matchContext
                )
            }
        }
    }

    /**
     * Event has no subclasses, so every call returns null.
     */
    override fun reduce(
        state: State,
        event: Event
    ): State? {
        return null
    }
}
