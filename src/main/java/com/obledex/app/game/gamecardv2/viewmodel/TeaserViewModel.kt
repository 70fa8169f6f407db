/*
 * Picks, once at construction, which teaser the player sees: a prompt to favor the game, or an
 * offer to replace a stale bookmark with the current match's game. The init coroutine fetches
 * scorings for the actor's bookmarked games and takes the oldest one that is more than seven days
 * old. It then resolves that scoring to a bookmark position, a game package and a cost, and falls
 * back to FavorGame if any of these is missing. In ReplaceBookmark, the ChangeFavoriteGame event
 * writes matchContext.gameId into that slot as Temporary.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.usecases.ChangeFavoriteGameUseCase
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.indexOfFirstOrNull
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.launch

class TeaserViewModel(
    val actor: User,
    val matchContext: AbstractMatchContext,
    val scoringManager: ScoringManager,
    private val gamePackageRepository: GamePackageRepository,
    private val changeFavoriteGame: ChangeFavoriteGameUseCase,
) : AbstractStateReducerFlowViewModel<TeaserViewModel.State, TeaserViewModel.Event>(initialState = TeaserViewModel.State.Loading) {

    sealed class State {
        object Loading : State()
        object FavorGame : State()
        object EloPlus : State()

        /**
         * busy stops a second change request while one is running; replaced becomes true only
         * after the change call returns.
         */
        data class ReplaceBookmark(
            val index: Int,
            val bookmarked: GamePackage,
            val cost: Cost?,
            val busy: Boolean = false,
            val replaced: Boolean = false,
        ) : State()
    }

    sealed class Event {
        object ChangeFavoriteGame : Event()
    }

    init {
        coroutineScope.launch {
            // Oldest scoring among the bookmarked games, kept only if it is more than seven days old
            val latestScoring = actor.bookmarkedGameIds
                .map { ScoringQuery.absoluteGame(it, actor.userId) }
                .let { scoringManager.scorings(it) }
                .minByOrNull { it.timestamp.epochMillis }
                ?.takeIf {
                    // Example: a scoring 8 days old is 691,200,000 ms behind, above the
                    // 604,800,000 ms limit, so it is kept; exactly seven days is dropped because
                    // the comparison is strict.
                    EloClock.currentTimeMillis().minus(it.timestamp.epochMillis) > 7.days.inWholeMilliseconds
                }

            if (latestScoring == null) {
                updateState { State.FavorGame }
                return@launch
            }

            // A null gameBookmarks list, or no bookmark with this package id, also leads to
            // FavorGame.
            val indexInList = actor.gameBookmarks?.indexOfFirstOrNull { it.packageId == latestScoring.absGameId }

            if (indexInList == null) {
                updateState { State.FavorGame }
                return@launch
            }

            // The index was just found in this same list.
            val bookmarkInList = requireNotNull(actor.gameBookmarks?.get(indexInList))
            val bookmarkedGame = gamePackageRepository.gamePackage(latestScoring.absGameId)

            if (bookmarkedGame == null) {
                updateState { State.FavorGame }
                return@launch
            }

            // The cost may be null and is stored in the state as it is.
            val cost = changeFavoriteGame.cost(
                actor,
                bookmarkInList
            )

            updateState {
                State.ReplaceBookmark(
                    index = indexInList,
                    bookmarked = bookmarkedGame,
                    cost = cost,
                )
            }
        }
    }

    /**
     * Events in any state other than ReplaceBookmark give null, as does a request while busy.
     */
    override fun reduce(state: State, event: Event): State? = when (state) {
        is State.ReplaceBookmark -> when (event) {
            Event.ChangeFavoriteGame -> {
                if (state.busy) {
                    null
                } else {
                    // The change runs asynchronously, so busy is returned at once. The later
                    // update marks replaced only if the state is still ReplaceBookmark; otherwise
                    // the lambda gives null.
                    coroutineScope.launch {
                        changeFavoriteGame(
                            index = state.index,
                            gameId = matchContext.gameId,
                            type = GameBookmarkType.Temporary
                        )

                        updateState {
                            (it as? State.ReplaceBookmark)?.copy(replaced = true)
                        }
                    }

                    state.copy(busy = true)
                }
            }
        }
        else -> null
    }

}
