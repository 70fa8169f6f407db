/*
 * Keeps the state of a tabbed desktop shell: the selected navigation item and its screen, the
 * signed-in user with a premium flag, and notification data for groups, friends and tournaments.
 * On start it navigates to Games and launches four collectors, each folding one source into state
 * through updateState. Incoming events are turned into state flows by mapEventToState: selecting
 * an item swaps the current screen, attach and detach events resume or pause a screen's lifecycle,
 * and back is handed to the selected tab's view model. The tournament collector's job is shared
 * between onStart and the selection handler, which cancels it.
 */
package com.obledex.app.screens.desktop.bloc

import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.android.lifecycle.MutableEloLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.components.navigator.AbstractScreen
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigatorEvent
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.groups.usecases.GroupsNotificationsUseCase
import com.obledex.app.feature.tournament.domain.models.TournamentNotification
import com.obledex.app.feature.tournament.usecase.TournamentNotificationsUseCase
import com.obledex.app.screens.main.NavigationItem
import com.obledex.app.core.business.friends.FriendsNotificationsUseCase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Starts from savedState when one is given, otherwise from a default DesktopState.
 */
class DesktopBloc(
    private val actorManager: ActorManager,
    private val games: AbstractScreen,
    private val profile: AbstractScreen,
    private val friends: AbstractScreen,
    private val groups: AbstractScreen,
    private val tournaments: AbstractScreen,
    savedState: DesktopState?,
) : AnyBloc<DesktopState>(
    savedState ?: DesktopState(),
), KoinComponent {

    private val logger: Logger = EloLogger()

    private val navigator: EloNavigation = get()

    /**
     * Set by onStart and nulled the first time Tournaments is selected; a null value makes later
     * selections keep tournamentsNotification as it is.
     */
    private var tournamentNotificationsJob: Job? = null

    init {
        start()
    }

    override fun onStart() {
        navigator.navigate(ScreenName.Games)

        coroutineScope.launch {
            // filterNotNull drops null users, so hasPremium and user are only written once a user
            // is present.
            actorManager.actorUser.filterNotNull().collect { actorUser ->
                updateState {
                    it.copy(
                        hasPremium = actorUser.premium,
                        user = actorUser,
                    )
                }
            }
        }
        coroutineScope.launch {
            get<GroupsNotificationsUseCase>().invoke().collect { count ->
                updateState {
                    it.copy(
                        groupsNotificationsCount = count,
                    )
                }
            }
        }
        coroutineScope.launch {
            get<FriendsNotificationsUseCase>().invoke().collect { ids ->
                updateState {
                    it.copy(
                        profileFriendsNotifications = ids,
                    )
                }
            }
        }

        tournamentNotificationsJob = coroutineScope.launch {
            // The user is read once here, so the tournament stream stays bound to that userId for
            // as long as the job runs.
            val user = actorManager.actorUser()
            get<TournamentNotificationsUseCase>().invoke(user.userId).collect { model ->
                updateState {
                    it.copy(
                        tournamentsNotification = model,
                    )
                }
            }
        }
    }

    /**
     * Each branch returns its own cold flow; any event type not matched here produces emptyFlow
     * and leaves state unchanged.
     */
    override fun CoroutineScope.mapEventToState(event: Any): Flow<DesktopState> = when {
        event is DesktopEvent.NavigationItemSelected -> flow {
            val item = event.item

            val screen = when (item) {
                NavigationItem.Games -> games
                NavigationItem.Profile -> profile
                NavigationItem.Friends -> friends
                NavigationItem.Groups -> groups
                NavigationItem.Tournaments -> tournaments
                else -> return@flow
            }

            // currentState is read when the flow is collected, so the copy builds on the latest
            // state.
            val state = currentState

            // Opening the tournaments tab stops listening for tournament notifications and clears them
            if (event.item == NavigationItem.Tournaments && tournamentNotificationsJob != null) {
                tournamentNotificationsJob?.cancel()
                tournamentNotificationsJob = null

                // For example, if Games is current and the job is still running, selecting
                // Tournaments cancels it and emits one state with Tournaments, the tournaments
                // screen and TournamentNotification.None together.
                emit(state.copy(navigationItem = item, tournamentsNotification = TournamentNotification.None, currentScreen = screen))
            } else {
                emit(state.copy(navigationItem = item, currentScreen = screen))
            }
        }

        event is NavigatorEvent.ScreenAttached -> flow {
            logger.debug { "onScreenAttached: ${event.screen.name}"}

            (event.screen.lifecycle as? MutableEloLifecycle)?.handleLifecycleEvent(EloLifecyle.Event.OnResume)
        }

        event is NavigatorEvent.ScreenDetached -> flow {
            logger.debug { "onScreenDetached: ${event.screen.name}"}

            (event.screen.lifecycle as? MutableEloLifecycle)?.handleLifecycleEvent(EloLifecyle.Event.OnPause)
        }

        // Emits no state; back handling is entirely up to the view model of the tab stored in
        // currentState.
        event is DesktopEvent.HandleBack -> flow {
            val item = currentState.navigationItem

            when (item) {
                NavigationItem.Games -> games.viewModel.handleBack()
                NavigationItem.Profile -> profile.viewModel.handleBack()
                NavigationItem.Friends -> friends.viewModel.handleBack()
                NavigationItem.Groups -> groups.viewModel.handleBack()
                NavigationItem.Tournaments -> tournaments.viewModel.handleBack()
                else -> Unit
            }
        }

        // Unlike NavigationItemSelected, this emits no state and only asks the navigator to show
        // the matching screen.
        event is DesktopEvent.NavigationItemClicked -> flow {
            onNavigationItemClicked(event.item)
        }

        else -> emptyFlow()
    }

    private fun onNavigationItemClicked(item: NavigationItem) {
        val screenName = when (item) {
            NavigationItem.Games -> ScreenName.Games
            NavigationItem.Profile -> ScreenName.ActorProfile
            NavigationItem.Friends -> ScreenName.Friends
            NavigationItem.Groups -> ScreenName.Groups
            NavigationItem.Tournaments -> ScreenName.Tournaments
            else -> return
        }

        // Targets the desktop host, so the tab's screen opens inside the desktop area.
        navigator.navigate(screenName, host = navigator.desktopHost)
    }
}
