/*
 * Keeps the screen backstack as immutable state that changes only through events. Each navigation
 * method posts a NavigatorEvent to a StateReducerFlow, and reduceState turns that event and the
 * current DefaultNavigatorState into the next state. Forward moves run through navigateToHost and
 * gotoDestination, which reuse or create entries and ask hosts to push. Backward moves run through
 * goBackInternal, which pops from the top while hosts agree. Popup destinations bypass the
 * backstack through PopupManager. Attach and detach events drive entry lifecycles, and entries
 * that left the stack wait in disposableScreens until they are neither stacked nor attached.
 */
package com.obledex.app.navigation

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.navigator.NavigationBackStackEntry
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.navigator.NavigatorState
import com.obledex.app.core.components.popup.PopupManager
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.StateReducerFlow
import com.obledex.app.core.utils.indexOfFirstOrNull
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

/**
 * lifecycle feeds into every newly created entry's lifecycle, and popupManager receives all popup
 * destinations instead of the backstack.
 */
internal class DefaultNavigator(
    private val lifecycle: ApplicationLifecycle,
    private val popupManager: PopupManager,
) : Navigator {

    private val logger = EloLogger();

    private val coroutineScope = DisposableCoroutineScope();
    private val stateReducerFlow = StateReducerFlow(
        DefaultNavigatorState(),
        coroutineScope,
        // A null from reduceState keeps the state; the StateFlow drops the equal value.
        { state: DefaultNavigatorState, event: NavigatorEvent -> reduceState(state, event) ?: state },
    )
    /**
     * Observers receive the reducer's DefaultNavigatorState values, typed as NavigatorState.
     */
    override val state: StateFlow<NavigatorState> = stateReducerFlow;

    /**
     * None of the public methods change state directly; each one posts an event, and all changes
     * happen in reduceState.
     */
    override fun navigate(destination: NavigationDestination, action: NavigationAction) {
        stateReducerFlow.handleEvent(
            NavigatorEvent.GotoDestination(destination = destination, action = action)
        )
    }

    override fun onScreenAttached(screen: NavigationBackStackEntry) {
        stateReducerFlow.handleEvent(NavigatorEvent.ScreenAttached(screen))
    }

    override fun onScreenDetached(screen: NavigationBackStackEntry) {
        stateReducerFlow.handleEvent(NavigatorEvent.ScreenDetached(screen))
    }

    override fun handleBack() {
        stateReducerFlow.handleEvent(NavigatorEvent.HandleBack)
    }

    override fun goBack(destination: NavigationDestination, inclusive: Boolean) {
        stateReducerFlow.handleEvent(NavigatorEvent.GoBack(destination, inclusive))
    }

    /**
     * The overload above targets one destination, while this one targets whatever entries belong
     * to a host.
     */
    override fun goBack(
        host: NavigationHost,
        inclusive: Boolean
    ) {
        stateReducerFlow.handleEvent(NavigatorEvent.GoBackHost(host, inclusive))
    }

    override fun pop(destination: NavigationDestination) {
        stateReducerFlow.handleEvent(NavigatorEvent.Pop(destination))
    }

    /**
     * Returns the next state for one event; returning null or the unchanged state leaves the flow
     * as it is. Several branches also cause side effects, such as showing or cancelling popups,
     * host pushes and pops, lifecycle events and disposal, so the result depends on more than the
     * two arguments.
     */
    private fun reduceState(
        state: DefaultNavigatorState,
        event: NavigatorEvent
    ): DefaultNavigatorState? {

        if (event is NavigatorEvent.GotoDestination) {

            // Popups never enter the backstack: PopupManager shows them and the state stays
            // unchanged.
            if (event.destination.host == NavigationHost.Popup) {
                popupManager.show(
                    screenName = event.destination.screenName,
                    args = event.destination.args,
                    result = event.destination.result,
                )
                return null;
            }

            val currentScreen = state.currentScreen?.destination
            // The check compares ids, so a destination with the same screen name but another id
            // still goes ahead.
            if (currentScreen?.id == event.destination.id) {
                // ignore goto current screen
                return null;
            }

            // check if screen is in backstack: if so, just go back to that screen:
            if (state.backstack.any { it.id == event.destination.id }) {
                // Keeps the matching entry and pops everything above it. For example, [A, B, C]
                // targeting B gives [A, B], as long as C's host agrees to pop.
                return state.copy(
                    backstack = goBackInternal(
                        screenBackstack = state.backstack.toMutableList(),
                        destination = event.destination,
                        inclusive = false,
                    )
                );
            }

            // hide all popups before manipulating the backstack
            popupManager.hideAll();

            var newState = state;

            // Matching is by screen name, not id, which catches a new destination for a screen
            // already stacked under another id. For example, [A, B(id 1), C] going to B(id 2)
            // becomes [A] before B(id 2) is added; force = true skips asking the hosts.
            val index = state.backstack.indexOfFirstOrNull { event.destination.screenName == it.name }
            if (index != null) {
                // if a screen with the same name is in the backstack, drop it and everything above it
                newState = newState.copy(
                    backstack = goBackInternal(
                        screenBackstack = state.backstack.toMutableList(),
                        screenIndex = index,
                        force = true,
                    ),
                );
            }

            val action = event.action

            logger.debug { "navigate: ${event.destination.screenName} ($action)" }
            // navigateToHost may rewind to the host's newest entry or first push a missing
            // container screen. In the container case it returns Goto, so the destination is
            // pushed above the container.
            val (tmpState, tmpAction) = navigateToHost(event.destination, action, newState)
            newState = tmpState;
            newState = gotoDestination(event.destination, tmpAction, newState);
            return newState;
        }

        if (event is NavigatorEvent.HandleBack) {
            // A single entry is the root, so back does nothing. An empty stack passes this check
            // and is caught by the null check below.
            if (state.backstack.size == 1) {
                logger.info { "HandleBack: already at root" }
                return state; // already at root
            }
            val screen = state.backstack.lastOrNull()
            if (screen == null || screen.viewModel.handleBack()) {
                // nothing to go back from, or the viewModel handled the back press itself
                return state;
            }
            // Removes the top entry itself; removal stops early if its host refuses to pop.
            return state.copy(
                backstack = goBackInternal(
                    screenBackstack = state.backstack.toMutableList(),
                    destination = screen.destination,
                    inclusive = true,
                ),
            )
        }

        if (event is NavigatorEvent.GoBack) {
            // Only an inclusive go-back cancels a popup. A non-inclusive one falls through to the
            // backstack search like any other destination.
            if (event.inclusive && event.destination.host == NavigationHost.Popup) {
                popupManager.cancel(destination = event.destination);
                return null;
            }
            if (state.backstack.size == 1) {
                logger.info { "goBack: already at root" }
                return state; // already at root
            }

            return state.copy(
                backstack = goBackInternal(
                    screenBackstack = state.backstack.toMutableList(),
                    destination = event.destination,
                    inclusive = event.inclusive,
                ),
            )
        }

        if (event is NavigatorEvent.GoBackHost) {
            if (state.backstack.size == 1) {
                logger.debug { "GoBackHost: already at root" }
                return state; // already at root
            }

            // Inclusive targets the newest entry on another host and keeps it, removing the run of
            // event.host entries above it. Non-inclusive targets the newest event.host entry and
            // keeps it. For example, with [A(main), B(sheet), C(sheet)] and host sheet, inclusive
            // gives [A] and non-inclusive leaves [A, B, C].
            val entry = if (event.inclusive) {
                state.backstack.lastOrNull { entry -> entry.host != event.host }
            } else {
                state.backstack.lastOrNull { entry -> entry.host == event.host }
            }

            if (entry != null) {
                return state.copy(
                    backstack = goBackInternal(
                        screenBackstack = state.backstack.toMutableList(),
                        destination = entry.destination,
                        inclusive = false,
                    ),
                )
            }
            logger.debug { "GoBackHost: no destination found" }
            return state;
        }

        if (event is NavigatorEvent.Pop) {
            if (event.destination.host == NavigationHost.Popup) {
                popupManager.cancel(destination = event.destination);
                return null;
            }
            // Returning null here has the same effect as returning state in the other root checks.
            if (state.backstack.size == 1) {
                logger.debug { "Pop: already at root" }
                return null; // already at root
            }

            // The search runs from the bottom using full destination equality, so the entry may
            // sit anywhere in the stack, not only on top.
            val screen = state.backstack.firstOrNull { it.destination == event.destination }
            if (screen == null) {
                logger.debug { "Pop: backstack entry not found" }
                return null;
            }

            // The host decides whether the entry may go; if it refuses, the stack is left exactly
            // as it was.
            val didPopScreen = screen.host.popBackStack(screenName = screen.name)
            if (!didPopScreen) {
                logger.debug { "Pop: host did not pop screen" }
                return null;
            }

            // Only entries equal to the destination are dropped, and entries above and below it
            // keep their order.
            val newBackstack = state.backstack.filter { it.destination != event.destination }

            // Sets a still-pending result to Nothing unless another remaining entry holds the same
            // result object.
            updateResultIfNeeded(
                screen = screen,
                backstack = newBackstack,
            )

            return state.copy(
                backstack = newBackstack
            )
        }

        if (event is NavigatorEvent.ScreenAttached) {

            // resume the screen's lifecycle as soon as it gets attached:
            event.screen.lifecycle.handleLifecycleEvent(EloLifecycle.Event.OnResume)

            // The check uses identity. Attaching the same entry object twice resumes it again but
            // never adds a duplicate to attachedScreens.
            if (state.attachedScreens.any { it === event.screen }) {
                logger.warn { "onScreenAttached: is already attached: ${event.screen.name}" }
                return state;
            }

            logger.debug { "onScreenAttached: ${event.screen.name}" }

            return state.copy(
                attachedScreens = state.attachedScreens + event.screen,
            )
        }

        if (event is NavigatorEvent.ScreenDetached) {

            val backStackEntry = event.screen;

            // need to call this to trigger ON_PAUSE & ON_STOP events:
            backStackEntry.lifecycle.handleLifecycleEvent(EloLifecycle.Event.OnPause)
            backStackEntry.lifecycle.handleLifecycleEvent(EloLifecycle.Event.OnStop)

            // The filter uses identity, and the size comparison below tells whether the entry was
            // attached at all.
            val newAttachedScreens = state.attachedScreens.filter {
                it !== backStackEntry
            };

            if (newAttachedScreens.size != state.attachedScreens.size) {
                logger.debug { "onScreenDetached: ${backStackEntry.name}" }
            } else {
                logger.warn { "onScreenDetached: screen was not attached: ${backStackEntry.name}" }
            }

            // Detaching is when an entry can finally be disposed. An entry that is off the
            // backstack and no longer attached is disposed here and dropped from
            // disposableScreens.
            return state.copy(
                attachedScreens = newAttachedScreens,
                disposableScreens = disposeBackStackEntriesIfNeeded(
                    state.backstack,
                    newAttachedScreens,
                    state.disposableScreens,
                )
            )
        }

        return state;
    }

    /**
     * Prepares the stack for a forward move and returns the state together with the action to
     * apply next. CardStack rewinds to the newest entry whose root host is neither Dialog nor
     * Overlay. A ScreenContainer host whose container screen is missing gets that container pushed
     * first. Otherwise, if the destination's host already has entries but another host's entry is
     * on top, the stack rewinds to that host's newest entry.
     */
    private fun navigateToHost(
        destination: NavigationDestination,
        action: NavigationAction,
        state: DefaultNavigatorState,
    ): Pair<DefaultNavigatorState, NavigationAction> {

        val host = destination.host

        // For example, [A(main), D(dialog), O(overlay)] going to CardStack rewinds to [A], then
        // the card stack is pushed with the caller's action.
        if (destination.screenName == ScreenName.CardStack) {
            val topScreen = state.backstack.lastOrNull {
                it.destination.rootHost != NavigationHost.Dialog
                        && it.destination.rootHost != NavigationHost.Overlay
            } ?: return state to action

            return state.copy(
                backstack = goBackInternal(
                    screenBackstack = state.backstack.toMutableList(),
                    destination = topScreen.destination,
                    inclusive = false,
                )
            ) to action;
        }

        if (host is NavigationHost.ScreenContainer) {
            // The lookup is by container name. With the caller's action Clear, the container
            // replaces the whole stack, and the destination is then pushed above it as Goto.
            if (!state.backstack.any { it.name == host.name }) {
                return gotoDestination(
                    destination = NavigationDestination(host.host, host.name),
                    action = action,
                    state = state,
                ) to NavigationAction.Goto;
            }
        }

        var newState = state;

        // This is the newest entry on the destination's host; it is null if the host has no
        // entries yet.
        val bottomScreenForHost = state.backstack.lastOrNull { it.destination.host == destination.host }

        // Uses an identity check against the top. For example, [A(main), B(sheet)] going to a main
        // destination rewinds to [A].
        if (bottomScreenForHost != null && bottomScreenForHost !== newState.backstack.last()) {

            // need to go back to the current screen for the host:
            logger.debug {
                "navigateInternal: destination=$destination; -> going back to host ${destination.host}"
            }

            newState = newState.copy(
                backstack = goBackInternal(
                    screenBackstack = state.backstack.toMutableList(),
                    destination = bottomScreenForHost.destination,
                    inclusive = false,
                ),
            )
        }

        return newState to action
    }

    /**
     * Goto pushes onto the stack, Clear replaces it, and any other action returns the state
     * unchanged. The new top is added to disposableScreens right away so it can be disposed once
     * it later leaves the stack and detaches. Other tracked entries are disposed now if the new
     * stack no longer holds them and they are not attached.
     */
    private fun gotoDestination(
        destination: NavigationDestination,
        action: NavigationAction,
        state: DefaultNavigatorState,
    ): DefaultNavigatorState {

        val newBackStack = when (action) {
            is NavigationAction.Goto -> goto(destination, state)
            is NavigationAction.Clear -> clear(destination, state)
            else -> {
                // This return exits gotoDestination itself, skipping the state copy below.
                return state;
            }
        };

        val newState = state.copy(
            backstack = newBackStack,
            disposableScreens = (
                disposeBackStackEntriesIfNeeded(
                    backstack = newBackStack,
                    attachedScreens = state.attachedScreens,
                    disposableScreens = state.disposableScreens,
                )).addUnique(
                newBackStack.lastOrNull(),
            )
        );

        return newState;
    }

    /**
     * If the host refuses the push, every entry on that host is dropped before the new one is
     * appended, without popping them from the host. For example, [A(main), B(sheet)] plus C(sheet)
     * with a refused push gives [A, C].
     */
    private fun goto(
        destination: NavigationDestination,
        state: DefaultNavigatorState,
    ): List<NavigationBackStackEntry> {

        val screen = createScreen(
            destination = destination,
            state = state,
        );

        val didPush = destination.host.pushBackStack(screenName = destination.screenName)
        if (didPush) {
            return state.backstack + screen
        }

        return state.backstack.filter {
            it.host != destination.host
        } + screen;
    }

    /**
     * Replaces the whole stack with one entry without asking any host to pop; the entries left
     * behind are reached only through disposableScreens.
     */
    private fun clear(
        destination: NavigationDestination,
        state: DefaultNavigatorState,
    ): List<NavigationBackStackEntry> {
        val screen = createScreen(
            destination = destination,
            state = state,
        );
        return listOf(screen);
    }

    /**
     * Looks up the id on the stack and then among entries awaiting disposal, so returning to a
     * screen that is not yet disposed reuses its view model. A new lifecycle, view model and entry
     * are built only when both lookups miss.
     */
    private fun createScreen(
        destination: NavigationDestination,
        state: DefaultNavigatorState,
    ): NavigationBackStackEntry {

        var screen: NavigationBackStackEntry?;

        screen = state.backstack.firstOrNull { it.destination.id == destination.id }
        if (screen != null) {
            return screen;
        }

        screen = state.disposableScreens.firstOrNull { it.destination.id == destination.id }
        if (screen != null) {
            return screen;
        }

        logger.info { "createScreen: creating view model for $destination" }
        // The screen lifecycle follows the lower of the host and application states.
        val lifecycle = combine(
            destination.host.lifecycle,
            this.lifecycle,
        ) { sheetLifecycleState, appLifecycleState ->
            EloLifecycle.State.min(sheetLifecycleState, appLifecycleState)
        }

        val lifecycleOwner = ScreenLifecycle(
            name = destination.toString(),
            parent = lifecycle,
        )

        val viewModel = NavigationViewModel(
            destination = destination,
            lifecycle = lifecycleOwner,
        );

        screen = NavigationBackStackEntry(
            destination = destination,
            lifecycle = lifecycleOwner,
            viewModel = viewModel,
        );

        return screen;
    }

    /**
     * Finds the entry by id and turns inclusive into a start index. For example, [A, B, C]
     * targeting B gives index 1 when inclusive and 2 otherwise. A missing destination logs an
     * error and returns the list untouched; callers pass a fresh mutable copy that is changed in
     * place.
     */
    private fun goBackInternal(
        screenBackstack: MutableList<NavigationBackStackEntry>,
        destination: NavigationDestination,
        inclusive: Boolean,
    ): List<NavigationBackStackEntry> {
        val foundIndex = screenBackstack.indexOfFirstOrNull { it.id == destination.id }
        if (foundIndex != null) {
            val adjustedIndex = if (inclusive) foundIndex else foundIndex + 1;
            logger.info { "goBackInternal: screen=${destination.screenName}, inclusive=$inclusive" }
            return goBackInternal(
                screenBackstack = screenBackstack,
                screenIndex = adjustedIndex,
                force = false,
            );
        }
        logger.error { "goBackInternal: destination not in backstack: $destination" }
        return screenBackstack;
    }

    /**
     * Pops from the top while the list is longer than screenIndex, asking each entry's host unless
     * force is set. The first refusal stops the loop, so lower entries stay even if their hosts
     * would agree. An index of 0 can empty the list, and an index at or beyond the size removes
     * nothing.
     */
    private fun goBackInternal(
        screenBackstack: MutableList<NavigationBackStackEntry>,
        screenIndex: Int,
        force: Boolean,
    ): List<NavigationBackStackEntry> {

        while (screenBackstack.size > screenIndex) {

            val backStackEntry = screenBackstack.lastOrNull()
                ?: break; // end of backstack is reached

            val didPop = force || backStackEntry.host.popBackStack(backStackEntry.destination.screenName)
            logger.debug { "goBackInternal: index=$screenIndex -> popping $backStackEntry -> $didPop" }
            if (!didPop) {
                break;
            }

            // The entry is removed only after its host agreed (or force was set), keeping the list
            // and the host in step.
            screenBackstack.removeLastOrNull()

            // Runs after removal, so the popped entry is no longer counted among the entries
            // waiting on its result.
            updateResultIfNeeded(
                screen = backStackEntry,
                backstack = screenBackstack,
            )
        }

        logger.debug {
            "goBackInternal: index=$screenIndex -> backstack=${screenBackstack.joinToString { it.name.toString() }}"
        }

        return screenBackstack;
    }

    /**
     * Moves a result the closing screen never set from Initial to Nothing. Any other value is
     * kept, and a result instance shared with a remaining entry is left alone.
     */
    private fun updateResultIfNeeded(
        screen: NavigationBackStackEntry,
        backstack: List<NavigationBackStackEntry>,
    ) {
        val result = screen.destination.result
            ?: return;

        if (result.value != NavigationResult.Initial) {
            // only set the result if it was not eventually set, by the time that
            // this screen is ready to be destroyed
            return;
        }

        if (backstack.any { it.destination.result === result }) {
            // if backstack currently contains other entries that are still
            // waiting for the result, we don't want to set the result:
            return;
        }

        logger.info { "updateResultIfNeeded: screen=${screen.name} -> setting result to Nothing" }
        result.value = NavigationResult.Nothing;
    }

    /**
     * Returns the entries that stay tracked. Filtering has side effects: every entry that leaves
     * the list has already been disposed.
     */
    private fun disposeBackStackEntriesIfNeeded(
        backstack: List<NavigationBackStackEntry>,
        attachedScreens: List<NavigationBackStackEntry>,
        disposableScreens: List<NavigationBackStackEntry>,
    ): List<NavigationBackStackEntry> {
        return disposableScreens.filter {
            !disposeBackStackEntryIfNeeded(it, backstack, attachedScreens, disposableScreens)
        }
    }

    /**
     * Returns true only once the entry was actually disposed. If host.disposeViewModel returns
     * false, disposal continues only when the stack holds another entry with the same name and a
     * different id. An entry still on the stack or still attached, checked by identity, is always
     * kept.
     */
    private fun disposeBackStackEntryIfNeeded(
        backStackEntry: NavigationBackStackEntry,
        backstack: List<NavigationBackStackEntry>,
        attachedScreens: List<NavigationBackStackEntry>,
        disposableScreens: List<NavigationBackStackEntry>,
    ): Boolean {
        if (!backStackEntry.host.disposeViewModel(backStackEntry.name)) {

            val stillHasPotentialScreen = backstack.any {
                it.name == backStackEntry.name && it.id != backStackEntry.id
            }
            if (!stillHasPotentialScreen) {
                // no other entry with the same name on the backstack -> don't dispose it:
                return false;
            }
        }

        if (backstack.any { it === backStackEntry }) {
            return false; // still on backstack -> not safe to dispose
        }

        if (attachedScreens.any { it === backStackEntry }) {
            return false; // still attached -> not safe to dispose
        }

        return disposeBackStackEntry(backStackEntry, disposableScreens);
    }

    /**
     * The identity check ensures only entries present in disposableScreens are disposed.
     * runCatching swallows failures, yet the entry still counts as disposed; if viewModel.dispose
     * throws, lifecycle.dispose is not reached.
     */
    private fun disposeBackStackEntry(
        backStackEntry: NavigationBackStackEntry,
        disposableScreens: List<NavigationBackStackEntry>,
    ): Boolean {
        val stillExists = disposableScreens.any { it === backStackEntry }
        if (!stillExists) {
            return false;
        }

        logger.debug { "disposeScreen: ${backStackEntry.id}" }
        runCatching {
            backStackEntry.viewModel.dispose();
            backStackEntry.lifecycle.dispose();
        }
        return true;
    }
}

/**
 * Appends the entry unless it is null or an entry with the same id is already present. For
 * example, a list holding id 7 is returned as is when the new top also has id 7.
 */
private fun List<NavigationBackStackEntry>.addUnique(
    screen: NavigationBackStackEntry?,
) = if (screen == null) this
else if (this.any { it.id == screen.id }) this else this.plus(screen)
