/*
 * Drives a screen that confirms setting a game as a favorite bookmark at a given slot index, using
 * the game id, index and bookmark type from the navigation arguments. At construction it reads
 * those arguments, then loads the actor user, the game package, the change cost and the existing
 * bookmark at that slot into a Loaded state. The single ChangeFavoriteGame event starts the change
 * asynchronously and marks the state as changing. On success it publishes a FavoriteGameSelected
 * result and navigates back; on failure it clears the changing flag.
 */
package com.obledex.app.feature.gamestart.ui.favorgame

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.usecases.ChangeFavoriteGameUseCase
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.FavorGameArgs
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.launch

class FavorGameViewModel(
    private val destination: NavigationDestination,
    private val changeFavoriteGame: ChangeFavoriteGameUseCase,
    private val userManager: UserManager,
    private val gamePackageRepository: GamePackageRepository,
    private val navigator: EloNavigation,
    private val challengeManager: ChallengeManager,
) :
    AbstractStateReducerFlowViewModel<FavorGameViewModel.State, FavorGameViewModel.Event>(
        initialState = FavorGameViewModel.State.Loading
    ) {

    /**
     * Starts as Loading until the init coroutine finishes, becomes Error through handleError, and
     * otherwise holds the data in Loaded.
     */
    sealed class State {
        object Loading : State()
        object Error : State()
        data class Loaded(
            val actor: User,
            val gamePackage: GamePackage,
            val index: Int,
            val type: GameBookmarkType,
            val cost: Cost? = null,
            val bookmark: GameBookmark? = null,
            val enabled: Boolean = true,
            val changingFavoriteGame: Boolean = false,
        ) : State()
    }

    sealed class Event {
        object ChangeFavoriteGame : Event()
    }

    val args: FavorGameArgs

    /**
     * Construction fails fast: missing args and args of another type both throw
     * IllegalArgumentException before any loading starts.
     */
    init {
        args = destination.args?.let {
            it as? FavorGameArgs
                ?: throw IllegalArgumentException("unable to cast args to ${FavorGameArgs::class.java.simpleName}")
        } ?: throw IllegalArgumentException("no args provided")

        coroutineScope.launch {
            val actor = userManager.actorUser()
            // A null package from the repository throws here, so no Loaded state is produced for
            // an unknown game id.
            val gamePackage = requireNotNull(gamePackageRepository.gamePackage(gameId = args.gameId))
            val cost = changeFavoriteGame.cost(actor, index = args.index)
            val bookmark =
                actor.gameBookmarks?.getOrNull(index = args.index)
            val now = EloClock.currentTimeMillis()
            // Both checks use the same instant, so the game counts as enabled only if it is
            // playable and not in preview at that moment.
            val enabled = gamePackage.isPlayable(now) && !gamePackage.isPreview(now)

            updateState {
                State.Loaded(
                    actor = actor,
                    gamePackage = gamePackage,
                    index = args.index,
                    type = args.type,
                    cost = cost,
                    bookmark = bookmark,
                    enabled = enabled,
                )
            }
        }
    }

    /**
     * Any error replaces the whole state with Error, discarding loaded data.
     */
    override fun handleError(error: Throwable) {
        updateState { State.Error }
    }

    override fun reduce(
        state: State,
        event: Event,
    ): State {
        // Events that arrive while the state is Loading or Error are ignored.
        return when (state) {
            is State.Loaded -> reduceLoaded(state, event)
            else -> state
        }
    }

    private fun reduceLoaded(loaded: State.Loaded, event: Event): State {
        when (event) {
            // The reducer does not wait for this coroutine; it returns the copy with
            // changingFavoriteGame set to true right away, and the coroutine later either leaves
            // the screen or resets that flag.
            Event.ChangeFavoriteGame -> coroutineScope.launch {
                // A non-null result from the use case is treated as success; null falls through to
                // the reset branch.
                changeFavoriteGame.invoke(args.index, args.gameId, args.type)?.let {
                    // The result is written before goBack so that it is already in place when the
                    // previous destination resumes.
                    destination.result?.value =
                        GameStartResult.FavoriteGameSelected(
                            gameId = args.gameId,
                            challengeId = getChallengeIdForGame(args.gameId),
                            contentLanguage = null
                        )
                    navigator.goBack(destination.host)
                } ?: run {
                    // only a loaded state is reset, anything else is left untouched
                    updateState {
                        (it as? State.Loaded)?.copy(changingFavoriteGame = false)
                    }
                }
            }
                .let { return loaded.copy(changingFavoriteGame = true) }
        }
        return loaded
    }

    /**
     * Yields an id only when the game of the week is this game: a week game "a" with gameId "b"
     * gives null.
     */
    private fun getChallengeIdForGame(gameId: String): String? {
        return challengeManager.gameOfTheWeek()?.takeIf { it.gameId == gameId }?.challengeId
    }
}
