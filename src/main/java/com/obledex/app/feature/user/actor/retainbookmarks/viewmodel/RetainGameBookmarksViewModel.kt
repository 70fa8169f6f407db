/*
 * Drives a screen where a non-premium user with more game bookmarks than their limit picks which
 * ones to keep. onStart watches the actor user. If no choice is needed, it returns to the root
 * screen. Otherwise it loads the bookmarked game packages and posts OnLoaded. mapEventToState
 * turns OnLoaded into Loaded, saves the chosen subset on Retain, and reuses or opens the
 * subscription screen on GotoSubscription. Retain only acts once a Loaded state exists.
 */
package com.obledex.app.feature.user.actor.retainbookmarks.viewmodel

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.SubscriptionArgs
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class RetainGameBookmarksViewModel(
    private val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val gamePackageManager: GamePackageRepository,
    private val dialogManager: DialogManager,
    private val navigator: EloNavigation
) : Bloc<RetainGameBookmarksViewModel.State, RetainGameBookmarksViewModel.Event>(State.Loading),
    ScreenViewModel {

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            actorManager.actorUser
                .filterNotNull()
                .collectLatest { user ->
                    val bookmarks = user.gameBookmarks
                    // Only non-premium users over their bookmark limit have to pick which bookmarks to keep
                    if (bookmarks == null || bookmarks.size <= user.maxBookmarkCount || user.premium) {
                        // Example: 10 bookmarks with a limit of 10 leaves here, since size is not
                        // above the limit; 12 bookmarks with a limit of 10 and premium false
                        // continues to loading.
                        navigator.goBackToRoot()
                        return@collectLatest
                    }

                    val gamePackages = gamePackageManager.gamePackages(bookmarks.map { it.packageId })

                    add(Event.OnLoaded(user, gamePackages))
                }
        }
    }

    override fun mapEventToState(event: Event): Flow<State> {
        if (event is Event.OnLoaded) {
            return flow { emit(State.Loaded(event.actorUser, event.bookmarks)) }
        } else if (event is Event.Retain) {
            return flow {
                // A Retain that arrives before loading finishes ends with nothing emitted.
                val state = currentState as? State.Loaded ?: return@flow
                emit(state.copy(busy = true))

                try {
                    // Keeps the user's bookmarks whose packageId is listed, in their stored order;
                    // ids that match no bookmark are ignored. Example: bookmarks A, B, C with
                    // gameIds [C, A] gives A, C.
                    val remainingBookmarks = state.actorUser.gameBookmarks.orEmpty().filter { it.packageId in event.gameIds }
                    actorManager.updateGameBookmarks(remainingBookmarks)

                    navigator.goBackToRoot()
                } catch (ex: Throwable) {
                    // On cancellation nothing is emitted and no dialog shown; other failures clear
                    // busy so the choice can be retried, then show the error.
                    if (ex !is CancellationException) {
                        emit(state.copy(busy = false))
                        dialogManager.showError(ex)
                    }
                }
            }
        } else if (event is Event.GotoSubscription) {
            return flow {
                // Searches the back stack for a Subscription screen, so an existing one is
                // returned to rather than a second copy pushed.
                val subscriptionScreen = navigator.navigatorController
                    .state
                    .value
                    .backstack
                    .firstOrNull { it.name == ScreenName.Subscription }
                    ?.destination

                if (subscriptionScreen != null) {
                    navigator.navigatorController.goBack(subscriptionScreen, false)
                } else {
                    navigator.navigate(
                        ScreenName.Subscription,
                        SubscriptionArgs(
                            SubscriptionOrigin.SubscriptionEndedChooseFavorites,
                            true
                        )
                    )
                }
            }
        }

        // Any other event produces no state.
        return emptyFlow()
    }

    sealed class State {
        object Loading : State()

        /**
         * busy is true only while a Retain save is in progress.
         */
        data class Loaded(
            val actorUser: User,
            val bookmarks: List<GamePackage>,
            val busy: Boolean = false
        ) : State()
    }

    sealed class Event {
        data class OnLoaded(val actorUser: User, val bookmarks: List<GamePackage>) : Event()

        data class Retain(val gameIds: List<String>) : Event()

        object GotoSubscription : Event()
    }
}
