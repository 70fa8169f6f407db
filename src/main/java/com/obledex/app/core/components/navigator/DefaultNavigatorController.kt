/*
 * Keeps one global screen backstack for several per-host navigators, sorted by each screen's
 * order. Public navigation calls only enqueue NavigatorControllerEvent values with add.
 * mapEventToState handles each event on a copy of the current backstack, using navigateInternal
 * and goBackInternal to drive the registered Navigator instances, then emits a copied state.
 * addNavigator feeds each navigator's own state back in as StateChanged events, so the global
 * backstack follows what each host reports. The navigators map is shared by registration and event
 * handling, so a host's navigator must be added before its screens can be shown or popped.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.bloc.Transition
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.Jobs
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.utils.indexOfFirstOrNull
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class DefaultNavigatorController :
    AnyBloc<NavigatorControllerState>(NavigatorControllerState(emptyList())),
    KoinComponent,
    NavigatorController {

    private val logger = EloLogger(LogLevel.Debug)
    /**
     * Holds one collection job per host, so removeNavigator can cancel the job that addNavigator
     * started for the same host.
     */
    private val navigatorJobs = Jobs<NavigationHost>(coroutineScope)

    /**
     * A concurrent map because addNavigator and removeNavigator write it while event handling
     * reads it. It is public because the inline navigator function reads it at call sites.
     */
    override val navigators: MutableMap<NavigationHost, Navigator> = ConcurrentHashMap()

    init {
        coroutineScope.launch {
            collect { }
        }
        start()
    }

    /**
     * The cast is unchecked, so it holds only if the bloc's state is a StateFlow at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override val navigatorState = state as StateFlow<NavigatorControllerState>

    override fun onError(error: Throwable) {
        logger.error(error = error) { "Navigator controller error" }
    }

    override suspend fun onTransition(transition: Transition<Any, NavigatorControllerState>) {
        logger.debug { "Transition: $transition" }
        super.onTransition(transition)
    }

    /**
     * Each branch returns a cold flow that reads currentState when it is collected and emits at
     * most one new state. An early return@flow emits nothing, so the state stays as it was.
     * Unknown events map to an empty flow.
     */
    override fun CoroutineScope.mapEventToState(event: Any): Flow<NavigatorControllerState> {
        logger.debug { "Mapping event: $event" }
        return when (event) {
            is NavigatorControllerEvent.StateChanged -> flow {
                // Taken once, so every step in this branch works from the same snapshot.
                val currentState = currentState
                val backstack = currentState.backstack.toMutableList()
                // These are the ids the host still shows: its reported backstack plus its current
                // screen.
                val screenIds = event.state.backstack.mapTo(HashSet()) { it.id }
                event.state.currentScreen?.let { screenIds.add(it.id) }

                logger.debug { "State changed: $event, screen ids: $screenIds, backstack: $backstack" }

                // Screens of this host that are no longer in the navigator state are removed and kept for result updates
                val orphanedScreens = mutableListOf<Screen>()
                // Only screens of event.host can be dropped, and other hosts' screens stay. For
                // example, with [A(h1), B(h2), C(h2)], if h2 reports backstack [B] and current D,
                // then C is removed, D is appended and B stays.
                backstack.removeAll { screen ->
                    (screen.host == event.host && screen.id !in screenIds).also { removed ->
                        if (removed) {
                            orphanedScreens.add(screen)
                        }
                    }
                }

                val targetScreen = event.state.currentScreen
                if (targetScreen != null) {
                    // The id check keeps a screen that is already present from being added twice.
                    if (backstack.none { it.id == targetScreen.id }) {
                        backstack.add(targetScreen)
                    }
                }

                if (backstack.size > 1) {
                    // Puts a newly appended screen into place by its order. sortBy is stable, so
                    // screens with equal order keep their relative positions.
                    backstack.sortBy { it.order }
                }

                // This runs after the backstack is final, so a result still held by a remaining
                // screen is not reset to Nothing.
                orphanedScreens.forEach { screen ->
                    screen.updateResultIfNeeded(backstack)
                }

                logger.debug { "State changed: $event, new backstack: $backstack" }

                emit(currentState.copy(backstack = backstack))
            }
            is NavigatorControllerEvent.GoBack -> flow {
                val currentState = currentState
                // This check keeps the last remaining screen from being popped. An empty backstack
                // passes it, but goBackInternal then finds no match and changes nothing.
                if (currentState.backstack.size == 1) {
                    logger.info { "Backstack has only one screen. Skipping go back" }
                    return@flow
                }

                val existingBackstack = currentState.backstack.toMutableList()
                val newBackstack =
                    goBackInternal(
                        screenBackstack = existingBackstack,
                        destination = event.destination,
                        inclusive = event.inclusive,
                    )
                val backstackSortedByOrder = newBackstack.sortedBy { it.order }
                emit(currentState.copy(backstack = backstackSortedByOrder))
            }
            is NavigatorControllerEvent.GoBackHost -> flow {
                val currentState = currentState
                if (currentState.backstack.size == 1) {
                    logger.debug { "Backstack has only one screen. Skipping go back to host" }
                    return@flow
                }

                // When inclusive, this targets the last screen of another host, so every screen of
                // event.host above it is popped. Otherwise it targets the host's own last screen,
                // so only the screens above that one are popped. Both cases then call
                // goBackInternal with inclusive false.
                val destinationToGoBackTo = if (event.inclusive) {
                    currentState.backstack.lastOrNull { it.host != event.host }
                } else {
                    currentState.backstack.lastOrNull { it.host == event.host }
                }?.destination
                if (destinationToGoBackTo == null) {
                    logger.debug { "Failed to find destination from backstack" }
                    return@flow
                }

                val existingBackstack = currentState.backstack.toMutableList()
                val newBackstack =
                    goBackInternal(
                        screenBackstack = existingBackstack,
                        destination = destinationToGoBackTo,
                        inclusive = false,
                    )
                val backstackSortedByOrder = newBackstack.sortedBy { it.order }
                emit(currentState.copy(backstack = backstackSortedByOrder))
            }
            is NavigatorControllerEvent.GoBackToRoot -> flow {
                logger.debug { "Going back to root" }
                val currentState = currentState
                // The root is the first screen, and inclusive false keeps it. An empty backstack
                // emits nothing.
                val destinationToGoBackTo = currentState.backstack.firstOrNull()?.destination
                    ?: return@flow

                val existingBackstack = currentState.backstack.toMutableList()
                val newBackstack =
                    goBackInternal(
                        screenBackstack = existingBackstack,
                        destination = destinationToGoBackTo,
                        inclusive = false,
                    )
                val backstackSortedByOrder = newBackstack.sortedBy { it.order }

                emit(currentState.copy(backstack = backstackSortedByOrder))
            }
            is NavigatorControllerEvent.HandleBack -> flow {
                logger.info { "Handling back" }
                val currentState = currentState
                val currentScreen = currentState.backstack.lastOrNull() ?: return@flow
                // The top screen gets the first chance to consume back. The backstack changes only
                // when the screen declines and more than one screen is left.
                val handledBack = currentScreen.handleBack()
                if (handledBack || currentState.backstack.size <= 1) {
                    return@flow
                }

                val existingBackstack = currentState.backstack.toMutableList()
                // The default inclusive true pops the top screen itself, so [A, B, C] becomes [A,
                // B].
                val newBackstack =
                    goBackInternal(
                        screenBackstack = existingBackstack,
                        destination = currentScreen.destination,
                    )
                val backstackSortedByOrder = newBackstack.sortedBy { it.order }

                emit(currentState.copy(backstack = backstackSortedByOrder))
            }
            is NavigatorControllerEvent.Navigate -> flow {
                val currentState = currentState
                val newBackstack =
                    navigateInternal(
                        screenBackstack = currentState.backstack.toMutableList(),
                        destination = event.destination,
                        action = event.action,
                    )
                // Unlike the go-back branches, this result is not re-sorted; it keeps the order
                // navigateInternal built it in.
                emit(currentState.copy(backstack = newBackstack))
            }
            else -> emptyFlow()
        }
    }

    /**
     * A navigator for the same host replaces the earlier map entry. Each state it emits becomes a
     * StateChanged event, which keeps the global backstack in step with it.
     */
    override fun addNavigator(navigator: Navigator) {
        logger.debug { "Adding navigator for host ${navigator.host}" }
        navigators[navigator.host] = navigator
        navigatorJobs.launch(navigator.host) {
            navigator.collect { navigatorState ->
                add(NavigatorControllerEvent.StateChanged(host = navigator.host, state = navigatorState))
            }
        }
    }

    /**
     * The host's screens stay in the backstack. goBackInternal stops when it reaches a top screen
     * whose host has no navigator.
     */
    override fun removeNavigator(navigator: Navigator) {
        logger.debug { "Removing navigator for host ${navigator.host}" }
        navigators.remove(navigator.host)
        navigatorJobs.cancel(navigator.host)
    }

    /**
     * Throws if no navigator is registered for host or if it is not a T, since the cast is to a
     * non-null type.
     */
    inline fun <reified T : Navigator> navigator(host: NavigationHost): T =
        navigators[host] as T

    /**
     * Navigates internal logic. This function can change the backstack before navigating depending on the state of the backstack
     *
     * @param[destination] to navigate to
     * @param[action] the action type
     */
    private suspend fun navigateInternal(
        screenBackstack: MutableList<Screen>,
        destination: NavigationDestination,
        action: NavigationAction = NavigationAction.Goto,
    ): List<Screen> {
        // A destination already in the backstack is reached by popping the screens above it, and
        // action is ignored. With [A, B, C], navigating to B pops C. If it is already on top,
        // nothing changes.
        val containingHost = screenBackstack.indexOfFirstOrNull { it.destination == destination }
        if (containingHost != null) {
            if (containingHost == screenBackstack.size - 1) {
                logger.debug { "Already at ${destination.screenName}" }
                return screenBackstack
            }

            logger.debug { "Going back to ${destination.screenName} in the backstack" }
            return goBackInternal(screenBackstack, destination, inclusive = false)
        }

        // goBackInternal with inclusive true from the first screen pops every screen whose
        // navigator accepts the pop. The return value is not needed because the list is changed in
        // place.
        if (action == NavigationAction.Clear) {
            logger.debug { "Clearing backstack before navigating to ${destination.screenName}" }
            screenBackstack.firstOrNull()?.destination?.let { clearDestination ->
                goBackInternal(screenBackstack, clearDestination, inclusive = true)
            }
        }

        // Pops the screens above the last screen that shares destination's root host, so the new
        // screen lands right after it. last() cannot throw here, because takeIf only runs when a
        // match was found in a non-empty list.
        val rootHostMatchingBackstack =
            screenBackstack.lastOrNull { it.destination.rootHost == destination.rootHost }?.takeIf { it != screenBackstack.last() }
        if (rootHostMatchingBackstack != null) {
            logger.debug { "Going back to matching root host before navigating to ${destination.screenName}" }
            goBackInternal(screenBackstack, rootHostMatchingBackstack.destination, inclusive = false)
        }

        // Dismisses screens whose root host is Dialog or Overlay by going back to the last screen
        // on any other root host.
        if (destination.screenName == ScreenName.CardStack) {
            screenBackstack.lastOrNull { it.destination.rootHost != NavigationHost.Dialog && it.destination.rootHost != NavigationHost.Overlay }
                .also {
                    if (it != null) {
                        logger.debug { "Going back to ${it.name} before navigating to ${destination.screenName}" }
                        goBackInternal(screenBackstack, it.destination, inclusive = false)
                    }
                }
        }

        // The top screen's navigator is asked to pushBackStack its destination. If it returns
        // false, that top screen is popped as well.
        val topScreenInBackstack = screenBackstack.lastOrNull()
        val topNavigatorInBackstack = topScreenInBackstack?.let { navigators[it.host] }
        if (topScreenInBackstack != null && topNavigatorInBackstack != null) {
            val hasBackStack =
                topNavigatorInBackstack.pushBackStack(destination = topScreenInBackstack.destination)
            if (!hasBackStack) {
                logger.debug { "Failed to add screen ${destination.screenName} to the backstack. Clearing backstack and continuing." }
                goBackInternal(screenBackstack, topScreenInBackstack.destination, inclusive = true)
            }
        }

        val host = destination.host
        // A screen inside a container needs the container screen on top first. The recursive call
        // runs all these steps for the container on host.host, and then this call continues with
        // the original destination.
        if (host is NavigationHost.ScreenContainer) {
            if (screenBackstack.lastOrNull()?.name != host.name) {
                logger.debug { "Navigating to container ${host.name} before navigating to ${destination.screenName}" }
                val containerDestination =
                    NavigationDestination(
                        host = host.host,
                        screenName = host.name,
                    )
                navigateInternal(
                    screenBackstack = screenBackstack,
                    destination = containerDestination,
                    action = NavigationAction.Goto,
                )
            }
        }

        logger.debug { "Navigating to ${destination.screenName}" }
        // Throws IllegalArgumentException when destination's host has no registered navigator.
        val destinationNavigator = requireNotNull(navigators[destination.host])
        // Always Goto; action affected only the Clear step above.
        destinationNavigator.navigate(destination, NavigationAction.Goto)
        // Suspends until the navigator reports this destination as its current screen, then
        // appends that screen. If the navigator's flow ends without such a state, nothing is
        // appended.
        destinationNavigator.firstOrNull { it.currentScreen?.destination == destination }
            ?.currentScreen
            ?.also {
                screenBackstack.add(it)
            }
        return screenBackstack
    }


    /**
     * Like the other public calls, this only enqueues an event; the backstack changes when the
     * bloc processes it.
     */
    override fun navigate(destination: NavigationDestination, action: NavigationAction) =
        add(NavigatorControllerEvent.Navigate(destination = destination, action = action))

    override fun navigate(host: NavigationHost, screenName: ScreenName, args: Any?, result: MutableStateFlow<NavigationResult?>?, action: NavigationAction, options: NavigationOptions?) {
        if (screenName == ScreenName.Games) {
            logger.debug { "Navigating to $screenName on $host with result $result" }
        }
        val destination = NavigationDestination(host = host, screenName = screenName, args = args, result = result, options = options)
        add(NavigatorControllerEvent.Navigate(destination = destination, action = action))
    }

    override fun handleBack() = add(NavigatorControllerEvent.HandleBack)
    override fun goBackToRoot() = add(NavigatorControllerEvent.GoBackToRoot)

    /**
     * Reads the top screen when called, so the event targets whatever was on top then. With an
     * empty backstack no event is sent.
     */
    override fun goBack() {
        val destination = currentState.backstack.lastOrNull()?.destination ?: return
        add(NavigatorControllerEvent.GoBack(destination))
    }

    override fun goBack(
        destination: NavigationDestination,
        inclusive: Boolean
    ) = add(NavigatorControllerEvent.GoBack(destination, inclusive))

    override fun goBack(
        host: NavigationHost,
        inclusive: Boolean
    ) = add(NavigatorControllerEvent.GoBackHost(host, inclusive))

    /**
     * Only acts when the top screen has this name; otherwise the call is ignored.
     */
    override fun goBack(screenName: ScreenName, inclusive: Boolean) {
        val destination = currentState.backstack.lastOrNull()
            ?.takeIf { it.name == screenName }
            ?.destination
            ?: return
        add(NavigatorControllerEvent.GoBack(destination, inclusive))
    }


    private suspend fun goBackInternal(
        screenBackstack: MutableList<Screen>,
        destination: NavigationDestination,
        inclusive: Boolean = true,
    ): List<Screen> {
        // Screens from this position to the end of the backstack are popped
        val backstackPosition = screenBackstack.indexOfFirstOrNull { it.destination == destination }
            ?.let { index -> if (!inclusive) index + 1 else index }

        if (backstackPosition == null) {
            logger.error { "Failed to find '${destination.rootHost}' from backstack. Skipping" }
            return screenBackstack
        }
        logger.info { "Going back to ${destination.screenName}, inclusive: $inclusive" }

        // Pops from the top down. It stops early at a missing navigator or a refused pop, leaving
        // a partly popped list that still matches the navigators.
        while (screenBackstack.size > backstackPosition) {
            val currentScreen = screenBackstack.lastOrNull() ?: break
            val navigator = navigators[currentScreen.destination.host] ?: break

            // The list entry is removed only after its navigator confirms the pop, so the list
            // never drops a screen its host still shows.
            val goBackSuccess = navigator.popBackStack(currentScreen.destination.id)
            logger.debug { "Going back to ${destination.screenName}, inclusive: $inclusive, popped ${currentScreen.name}: $goBackSuccess" }

            if (goBackSuccess) {
                screenBackstack.removeLast()
                // Runs after removal, so the popped screen's own result reference is not counted
                // as still in use.
                currentScreen.updateResultIfNeeded(screenBackstack)
            } else {
                break
            }
        }

        logger.debug { "Went back to ${destination.screenName}, inclusive: $inclusive, backstack: $screenBackstack" }

        return screenBackstack
    }

    /**
     * The result is set to Nothing only while it is still Initial and no remaining screen holds
     * the same flow instance, compared by ===. A result shared with a screen still on the
     * backstack is left unchanged.
     */
    private fun Screen.updateResultIfNeeded(backstack: List<Screen>) {
        val result = this.destination.result ?: return
        if (result.value == NavigationResult.Initial && !backstack.any { it.destination.result === result }) {
            logger.info { "Setting empty result for $name" }
            result.value = NavigationResult.Nothing
        }
    }
}
