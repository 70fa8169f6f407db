/*
 * Drives a screen that puts a favored game into one of the actor's game bookmarks. On start it
 * loads the favored package and fills a free slot directly if one exists. Otherwise it gathers the
 * bookmarked packages, per-slot costs, scorings and the game of the week into a Replace state. An
 * ExchangeWith event marks the chosen slot as replacing and runs the exchange in the bloc's
 * coroutine scope: success moves to Replaced and emits a "BookmarkExchanged" result, while failure
 * clears the marker. Close and Unlock only navigate.
 */
package com.obledex.app.feature.gamestart.ui.replacegamebookmark.bloc

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.usecases.ChangeFavoriteGameUseCase
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.scoring.absGameScorings
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.allBookmarksOccupied
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.ReplaceGameBookmarkArgs
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

internal class ReplaceGameBookmarkBloc(
    val destination: NavigationDestination,
    private val application: EloApplication,
    private val changeFavoriteGame: ChangeFavoriteGameUseCase
) : Bloc<ReplaceGameBookmarkState, ReplaceGameBookmarkEvent>(ReplaceGameBookmarkState.Loading), ScreenViewModel {

    /**
     * Throws IllegalArgumentException during construction when the destination has no args or they
     * are not ReplaceGameBookmarkArgs.
     */
    private val args: ReplaceGameBookmarkArgs = run {
        val rawArgs = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(rawArgs as? ReplaceGameBookmarkArgs) {
            "unable to cast args to ${ReplaceGameBookmarkArgs::class.java.simpleName}"
        }
    }

    /**
     * Declared after args, so args is assigned before start runs, because initializers run in
     * declaration order.
     */
    init {
        start()
    }

    /**
     * Wraps a state transform in an UpdateState event; the ExchangeWith branch queues one through
     * add to clear the replacing marker after a failed exchange.
     */
    override fun mapUpdateStateEvent(
        callback: suspend (ReplaceGameBookmarkState) -> ReplaceGameBookmarkState?
    ): ReplaceGameBookmarkEvent = ReplaceGameBookmarkEvent.UpdateState(callback)

    override fun onStart() {
        coroutineScope.launch {
            val favoredGamePackage = application.gamePackageManager.gamePackage(args.favoredGameId)
            // Without the favored package nothing else is loaded and the screen goes straight to
            // Error.
            if (favoredGamePackage == null) {
                updateState { ReplaceGameBookmarkState.Error }
                return@launch
            }

            val actor = application.actorManager.actorUser()
            val bookmarkedGameIds = actor.bookmarkedGameIds

            // Fetch all bookmarked game packages at once
            val gamePackagesMap = application.gamePackageManager.gamePackages(bookmarkedGameIds)
                .associateBy { it.id }

            // If the actor has a free slot, put the favored game into it directly
            if(!actor.allBookmarksOccupied) {
                // The free slot is the next position after the existing bookmarks: with 3
                // bookmarks the game goes to index 3, and null bookmarks give 0. On success
                // exchangeBookmark has already set Replaced, so the launch ends either way.
                val freeSlotIndex = actor.gameBookmarks?.size ?: 0
                if(!exchangeBookmark(
                        actor = actor,
                        index = freeSlotIndex,
                        gamePackage = favoredGamePackage
                    )
                )
                    updateState { ReplaceGameBookmarkState.Error }
                return@launch
            }

            // The costs list is read by slot position below as costs[i], so it must line up with
            // gameBookmarks.
            val costs = changeFavoriteGame.costs(
                actor = actor,
                gameBookmarks = actor.gameBookmarks ?: listOf()
            )
            val gameOfTheWeek = application.challengeManager.gameOfTheWeek()

            // Fetch all game scorings at once
            val gameIds = bookmarkedGameIds + favoredGamePackage.id
            // The favored game's id is appended to the bookmarked ids so its scoring comes back in
            // the same map.
            val scoringsMap = application.scoringManager.absGameScorings(actor.userId, gameIds)

            // Bookmarks whose package is missing from the map are dropped, but each kept entry
            // keeps its original slot index, so gaps can occur: if slot 1's package is missing,
            // the list holds indices 0 and 2.
            val bookmarks = (actor.gameBookmarks)?.mapIndexedNotNull { i, bookmark ->
                val gamePackage = gamePackagesMap[bookmark.packageId]
                if(gamePackage == null)
                    return@mapIndexedNotNull null

                ReplaceGameBookmarkState.Bookmark(
                    index = i,
                    gamePackage = gamePackage,
                    cost = costs[i],
                    scoring = scoringsMap[bookmark.packageId]
                )
            } ?: listOf()

            // With fewer than five bookmarks, the favored game is also offered as an extra slot at
            // the next index, with no cost and a price of one EloPlus.
            val favoredGameBookmark = if((actor.gameBookmarks?.size ?: 0) < 5) {
                val i = (actor.gameBookmarks?.size ?: 0)
                ReplaceGameBookmarkState.Bookmark(
                    index = i,
                    gamePackage = favoredGamePackage,
                    cost = null,
                    scoring = scoringsMap[favoredGamePackage.id],
                    price = AssetPrice(Asset.EloPlus, 1)
                )
            }
            else
                null

            updateState {
                ReplaceGameBookmarkState.Replace(
                    actor = actor,
                    bookmarks = bookmarks,
                    unusedBookmark = favoredGameBookmark,
                    favoredGame = favoredGamePackage,
                    gameOfTheWeek = gameOfTheWeek
                )
            }
        }
    }

    override fun mapEventToState(event: ReplaceGameBookmarkEvent): Flow<ReplaceGameBookmarkState> = when(event) {
        is ReplaceGameBookmarkEvent.Close -> flow {
            application.navigator.goBack(destination)
        }
        is ReplaceGameBookmarkEvent.Unlock -> flow {
            // The subscription origin depends on whether a challengeId was passed, and
            // destination.result is forwarded so the subscription screen reports back to the same
            // receiver.
            application.navigator.navigate(
                screenName = ScreenName.Subscription,
                args = if(args.challengeId != null) SubscriptionOrigin.BookmarkRevengeNotSdW else SubscriptionOrigin.BookmarkRevenge,
                result = destination.result
            )
        }
        is ReplaceGameBookmarkEvent.ExchangeWith -> flow {
            // Check if State.Replace
            val state = currentState as? ReplaceGameBookmarkState.Replace ?: return@flow
            val index = event.index
            // A negative index is ignored and leaves the state unchanged.
            if(index < 0) return@flow

            // The replacing marker is emitted before the exchange starts, so the chosen slot is
            // flagged while the call runs.
            emit(state.copy(replacing = index))

            // The exchange runs in the bloc's scope rather than in this flow, so the flow
            // completes after the marker. Later changes arrive through updateState or add.
            coroutineScope.launch {
                try {
                    if(!exchangeBookmark(
                            actor = state.actor,
                            index = index,
                            gamePackage = state.favoredGame
                        )
                    )
                        // Clears the marker only if the screen is still in Replace; any other
                        // state maps to null.
                        add(mapUpdateStateEvent { current ->
                            (current as? ReplaceGameBookmarkState.Replace)?.copy(replacing = null)
                        })
                }
                catch(e: Throwable) {
                    if(e is CancellationException)
                        // Cancellation ends the coroutine without resetting the state or showing
                        // an error.
                        return@launch

                    // Restores the state captured before the exchange with the marker cleared,
                    // then reports the error in a dialog.
                    updateState { state.copy(replacing = null) }
                    application.dialogManager.showError(e)
                }
            }
        }
        else -> emptyFlow()
    }

    private suspend fun exchangeBookmark(
        actor: User,
        index: Int,
        gamePackage: GamePackage
    ): Boolean {
        // A null result from the use case means nothing changed: no result is emitted and the
        // state is left to the caller.
        val updatedBookmark = changeFavoriteGame(
            index = index,
            gameId = gamePackage.id,
            type = GameBookmarkType.Temporary
        ) ?: return false

        // The slot index is emitted to the destination's result before the state moves to
        // Replaced.
        destination.emitResult("BookmarkExchanged", index)

        updateState {
            ReplaceGameBookmarkState.Replaced(
                actor = actor,
                game = gamePackage,
                bookmark = updatedBookmark
            )
        }

        return true
    }
}
