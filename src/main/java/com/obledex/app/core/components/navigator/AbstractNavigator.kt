/*
 * Keeps a stack of screens for an app's navigation, driven by events that AnyBloc hands to
 * mapEventToState. Each event is turned into a new immutable AbstractNavigatorState holding the
 * current screen, the back stack, the attached screens, the screens to dispose later and the saved
 * states per destination id. Screens are built by createScreen through the ScreenViewModelFactory.
 * Each screen gets a ScreenLifecycle whose parent is the navigator's CombiningLifecycle, which
 * attach drives from an outer lifecycle. Every path that changes the stack ends in
 * disposeScreensIfNeeded, which disposes any tracked screen that is no longer current, stacked or
 * attached.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.CombiningLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.android.lifecycle.MutableEloLifecycle
import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.bloc.Transition
import com.obledex.app.core.components.screen.ScreenViewModelFactory
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.core.utils.tryDispose
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/**
 * Starts from a default AbstractNavigatorState; subclasses supply the back-stack rules through the
 * abstract methods below.
 */
abstract class AbstractNavigator(
    applicationLifecycle: ApplicationLifecycle,
    private val factory: ScreenViewModelFactory,
) : AnyBloc<AbstractNavigatorState>(
    AbstractNavigatorState()
), Navigator<AbstractNavigatorState> {

    /**
     * Remembers the lifecycle given to attach, so that detach ignores any other lifecycle passed
     * to it.
     */
    private var attachedLifecycle: EloLifecyle? = null
    private var attachJob: Job? by AutoCancelJobDelegate()

    internal val logger = EloLogger(
        tag = javaClass.simpleName,
        minimumLogLevel = LogLevel.Info,
    )

    /**
     * Parent of every ScreenLifecycle made in createScreen, so events sent to it from attach and
     * detach reach the screens' lifecycles as their parent.
     */
    val lifecycle = CombiningLifecycle(
        tag = NAVIGATOR_KEY,
        applicationLifecycle = applicationLifecycle,
        startState = EloLifecyle.State.Started
    )

    /**
     * Runs inside the base class constructor, so anything start() sets off runs before a
     * subclass's own fields are set.
     */
    init {
        logger.debug("init")
        start()
    }

    /**
     * Combine emits the latest pair each time either the outer lifecycle state or the current
     * screen's lifecycle changes. mapNotNull drops states with no current screen, so nothing is
     * forwarded until a screen is current.
     */
    fun attach(lifecycle: EloLifecyle) {
        logger.debug { "attach" }
        attachedLifecycle = lifecycle
        // Replaces any earlier collecting job; the launch runs in the bloc's coroutineScope.
        attachJob = coroutineScope.launch {
            combine(
                lifecycle.stateFlow,
                state.mapNotNull { it.currentScreen?.lifecycle }
            ) { parent, child ->
                parent to child
            }.collect { (parent, child) ->
                when (parent) {
                    // The event sent depends only on the outer state: each inner branch sends the
                    // same event whatever the child state is.
                    EloLifecyle.State.Resumed -> {
                        when (child.state) {
                            EloLifecyle.State.Resumed -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnResume
                                )
                            }

                            EloLifecyle.State.Paused -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnResume
                                )
                            }

                            EloLifecyle.State.Stopped -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnResume
                                )
                            }

                            EloLifecyle.State.Destroyed -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnResume
                                )
                            }
                        }
                    }
                    EloLifecyle.State.Paused -> {
                        when (child.state) {
                            EloLifecyle.State.Resumed -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnPause
                                )
                            }

                            EloLifecyle.State.Paused -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnPause
                                )
                            }

                            EloLifecyle.State.Stopped -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnPause
                                )
                            }

                            EloLifecyle.State.Destroyed -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnPause
                                )
                            }
                        }
                    }
                    EloLifecyle.State.Stopped -> {
                        when (child.state) {
                            EloLifecyle.State.Resumed -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnStop
                                )
                            }

                            EloLifecyle.State.Paused -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnStop
                                )
                            }

                            EloLifecyle.State.Stopped -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnStop
                                )
                            }

                            EloLifecyle.State.Destroyed -> {
                                this@AbstractNavigator.lifecycle.handleLifecycleEvent(
                                    EloLifecyle.Event.OnStop
                                )
                            }
                        }
                    }
                    // An outer Destroyed state tears down the whole navigator, not just its
                    // lifecycle.
                    EloLifecyle.State.Destroyed -> {
                        this@AbstractNavigator.dispose()
                    }
                    // Started sends nothing; the combined lifecycle was already created in
                    // Started.
                    EloLifecyle.State.Started -> {
                    }
                }
            }
        }
    }

    /**
     * Identity check: only the lifecycle last given to attach can detach.
     */
    fun detach(lifecycle: EloLifecyle) {
        if (attachedLifecycle === lifecycle) {
            logger.debug { "detach" }
            // The job is cleared before OnStop is sent.
            attachJob = null
            this.lifecycle.handleLifecycleEvent(
                EloLifecyle.Event.OnStop
            )
        } else {
            logger.debug { "detach (unknown lifecycle)" }
        }
    }

    override suspend fun onTransition(transition: Transition<Any, AbstractNavigatorState>) {
        logger.debug {
            "onTransition: ${transition.currentState} - ${transition.event.javaClass.simpleName} -> ${transition.nextState}"
        }
    }

    override fun onError(error: Throwable) {
        logger.error(error) { "onError" }
    }

    /**
     * Gets its result in two ways. If the back stack already holds a screen with the same
     * destination id, that same instance is returned, along with its view model and lifecycle.
     * Otherwise a new screen is built. Because goBack, goBackTo and GotoDestination all pass the
     * old state, a screen being returned to is found this way and not rebuilt. Returns null only
     * when the factory yields no view model.
     */
    private suspend fun createScreen(
        destination: NavigationDestination,
        state: AbstractNavigatorState,
    ): Screen? {
        val node = state.backstack
            .firstOrNull { screen -> screen.destination.id == destination.id }
            ?: run {
                logger.info { "createSubscreen $destination" }
                val (screen, elapsedTime) = measureTimedValue {
                    val time = EloClock.currentTimeMillis()
                    // A fresh lifecycle per new screen, parented to the navigator's combined
                    // lifecycle so screen lifecycles follow it.
                    val lifecycle = ScreenLifecycle(
                        tag = destination.toString(),
                        parentLifecycle = this@AbstractNavigator.lifecycle,
                        startState = EloLifecyle.State.Started,
                    )
                    val viewmodel = factory.create(
                        destination = destination,
                        screenLifecycle = lifecycle,
                        savedState = state.savedStates[destination.id]
                    )
                    viewmodel?.let {
                        AbstractScreen(
                            destination = destination,
                            viewModelProvider = it,
                            lifecycle = lifecycle,
                            startTime = time,
                        )
                    } ?: run {
                        // Without a view model there is no screen to own the lifecycle, so it is
                        // disposed here.
                        lifecycle.dispose()
                        null
                    }
                }
                logger.debug { "createSubscreen $destination: $elapsedTime" }
                screen
            }
        return node
    }

    /**
     * Each branch returns a cold flow that reads currentState only when it is collected, not when
     * the event is added. A branch may emit zero or one state. Events of any other type give
     * emptyFlow and change nothing.
     */
    override fun CoroutineScope.mapEventToState(
        event: Any,
    ): Flow<AbstractNavigatorState> {
        return when (event) {
            is NavigatorEvent.GotoDestination -> flow {
                logger.debug { "gotoDestination: ${event.destination} ${event.action}" }
                // A destination whose args are themselves a NavigationDestination has its args
                // cleared before use.
                val destination = if (event.destination.args is NavigationDestination) {
                    event.destination.copy(args = null)
                } else {
                    event.destination
                }

                val state = currentState
                val currentScreen = state.currentScreen
                // Going to the screen already shown emits nothing, so repeated taps do not stack
                // duplicates.
                if (currentScreen?.id == destination.id) {
                    return@flow
                }

                val contains = state.backstack.any { it.id == destination.id }
                // A destination already in the back stack is always returned to, whatever action
                // was asked. For example, with back stack [A, B] and current C, going to A reuses
                // A through createScreen. GoBackTo then cuts the stack to [] and makes A current.
                val action = if (contains) NavigationAction.GoBackTo else event.action
                val screen = createScreen(destination, state)
                if (screen != null) {
                    gotoScreen(screen, action, state)
                } else {
                    logger.error { "unable to gotoDestination(${destination.id}), screen is missing!" }
                }
            }
            is NavigatorEvent.NavigateUp -> flow {
                navigateUp(event.screen)
            }
            is NavigatorEvent.GoBack -> flow {
                val state = currentState
                logger.debug { "goBack: ${event.id}" }
                if (event.id == null) {
                    goBack(state)
                } else {
                    // A null inclusive means false, so the target screen itself stays and becomes
                    // current.
                    goBackTo(event.id, event.inclusive ?: false, state)
                }
            }
            is NavigatorEvent.HandleBack -> flow {
                val state = currentState
                val currentScreen = state.currentScreen
                // The current screen may consume back itself; only when it returns false does the
                // navigator pop.
                if (currentScreen != null) {
                    val handled = currentScreen.handleBack()
                    if (handled) {
                        return@flow
                    }
                }
                goBack(state)
            }
            is NavigatorEvent.ScreenShown -> flow {
                val oldState = currentState
                // Marks a screen as shown from outside: the old current screen is pushed onto the
                // back stack and the event's screen becomes current.
                if (oldState.currentScreen?.id != event.screen.id) {
                    logger.debug { "nodeShown: ${event.screen}" }

                    val backstack = ArrayList(oldState.backstack)
                    oldState.currentScreen?.let { backstack.add(it) }
                    updateCurrentScreen(
                        oldState = oldState,
                        backstack = backstack,
                        currentScreen = event.screen,
                    )
                } else {
                    logger.debug { "nodeShown (already shown): ${event.screen}" }
                }
            }
            is NavigatorEvent.ScreenDismissed -> flow {
                val prevState = currentState
                // Dismissing a non-current screen only removes it from the back stack by id.
                // Dismissing the current one pops the last back-stack entry as the new current, or
                // null when the stack is empty.
                if (prevState.currentScreen?.id != event.screen.id) {
                    logger.debug { "nodeDismissed: ${event.screen}" }
                    val backstack = prevState.backstack.filter { it.id != event.screen.id }
                    updateCurrentScreen(
                        oldState = prevState,
                        backstack = backstack,
                        currentScreen = prevState.currentScreen,
                    )
                } else {
                    logger.debug { "nodeDismissed (current): ${event.screen}" }
                    val backstack = ArrayList(prevState.backstack)
                    val currentScreen = backstack.removeLastOrNull()
                    updateCurrentScreen(
                        oldState = prevState,
                        backstack = backstack,
                        currentScreen = currentScreen,
                    )
                }
            }
            is NavigatorEvent.ScreenAttached -> flow {
                onScreenAttached(event)
            }
            is NavigatorEvent.ScreenDetached -> flow {
                onScreenDetached(event)
            }
            else -> emptyFlow()
        }
    }

    /**
     * Joins the current screen onto the end of the back stack, then cuts at the first screen with
     * the given id. The last screen left becomes current and the rest becomes the back stack.
     * Example: back stack [A, B], current C, id B. The list is [A, B, C] and the index is 1. With
     * inclusive false, [A, B] is kept, so B becomes current and the back stack is [A]. With
     * inclusive true, [A] is kept, so A becomes current and the back stack is []. An unknown id
     * logs and emits nothing.
     */
    private suspend fun FlowCollector<AbstractNavigatorState>.goBackTo(
        id: NavigationDestination.Id,
        inclusive: Boolean,
        state: AbstractNavigatorState,
    ) {
        // Subclass rule checked on the stack before the current screen is joined.
        if (!canGoBack(state.backstack)) return

        val backstack = state.backstack.toMutableList()
        state.currentScreen?.let(backstack::add)
        val index = backstack.indexOfFirstOrNull {
            it.id == id
        }
        if (index == null) {
            logger.debug { "goBackTo: missing index of non existing screen to pop to: $id" }
            return
        }
        val cutBackstack = if (inclusive) {
            backstack.subList(0, index) // Exclusive
        } else {
            backstack.subList(0, index + 1) // Inclusive
        }
        // subList is a view, so removing its last element also shrinks the local list passed on as
        // the new back stack.
        val newCurrentScreen = cutBackstack.removeLastOrNull()
        logger.debug { "goBackTo: goback current: ${newCurrentScreen?.destination}" }
        val currentScreen = newCurrentScreen?.destination?.let { createScreen(it, state) }
        updateCurrentScreen(
            oldState = state,
            backstack = cutBackstack,
            currentScreen = currentScreen,
        )
    }

    /**
     * Pops one level. For example, back stack [A, B] with current C gives current B and back stack
     * [A]. Nothing happens with no current screen or when canGoBack refuses.
     */
    private suspend fun FlowCollector<AbstractNavigatorState>.goBack(state: AbstractNavigatorState) {
        if (state.currentScreen == null) {
            return
        }

        if (!canGoBack(state.backstack)) return

        val backstack = state.backstack.toMutableList()
        val screenToGo = backstack.removeLastOrNull()
        val destination: NavigationDestination? = screenToGo?.destination ?: return
        val currentScreen = destination?.let { createScreen(it, state) }
        updateCurrentScreen(
            oldState = state,
            backstack = backstack,
            currentScreen = currentScreen,
        )
    }

    /**
     * Emits a state with the given current screen and back stack. Tracked screens that are no
     * longer needed are disposed, and the new current screen is added to the tracking list. Saved
     * states survive only for ids still in the back stack, so the new current screen's saved state
     * is dropped once it is shown.
     */
    private suspend fun FlowCollector<AbstractNavigatorState>.updateCurrentScreen(
        oldState: AbstractNavigatorState,
        backstack: List<Screen>,
        currentScreen: Screen?,
    ) {
        emit(
            oldState.copy(
                currentScreen = currentScreen,
                backstack = backstack,
                disposableScreens = disposeScreensIfNeeded(
                    currentScreen = currentScreen,
                    screens = backstack,
                    attachedScreens = oldState.attachedScreens,
                    oldDisposedScreens = oldState.disposableScreens,
                ).plusLast(currentScreen),
                savedStates = oldState.savedStates.filter { (destinationId, _) ->
                    backstack.any { it.id == destinationId }
                }
            )
        )
    }

    private suspend fun FlowCollector<AbstractNavigatorState>.onScreenAttached(
        event: NavigatorEvent.ScreenAttached
    ) {
        // The screen's lifecycle is resumed before the duplicate check, so a screen attached twice
        // still gets OnResume.
        val oldState = currentState

        (event.screen.lifecycle as? MutableEloLifecycle)?.let { screenLifecycle ->
            screenLifecycle.handleLifecycleEvent(EloLifecyle.Event.OnResume)
        }

        // Attached screens are compared by identity, not id, so two instances of one destination
        // count as different.
        if (oldState.attachedScreens.any { it === event.screen }) {
            logger.warn { "onScreenAttached: already attached!!: ${event.screen}" }
            return
        }

        logger.debug { "onScreenAttached: ${event.screen}" }
        // Recomputing disposables here lets a screen that left the stack stay alive until its view
        // detaches.
        val attachedScreens = oldState.attachedScreens + event.screen
        val disposableScreens = disposeScreensIfNeeded(
            currentScreen = oldState.currentScreen,
            screens = oldState.backstack,
            attachedScreens = attachedScreens,
            oldDisposedScreens = oldState.disposableScreens,
        )
        emit(
            oldState.copy(
                disposableScreens = disposableScreens,
                attachedScreens = attachedScreens,
            )
        )
    }

    /**
     * Pauses then stops the screen's lifecycle, in that order, before removing it from the
     * attached list. A state is emitted even when the screen was not attached. Once detached, a
     * screen that is no longer current or stacked is disposed by disposeScreensIfNeeded.
     */
    private suspend fun FlowCollector<AbstractNavigatorState>.onScreenDetached(
        event: NavigatorEvent.ScreenDetached
    ) {
        val oldState = currentState

        (event.screen.lifecycle as? MutableEloLifecycle)?.let { screenLifecycle ->
            screenLifecycle.handleLifecycleEvent(EloLifecyle.Event.OnPause)
        }
        (event.screen.lifecycle as? MutableEloLifecycle)?.let { screenLifecycle ->
            screenLifecycle.handleLifecycleEvent(EloLifecyle.Event.OnStop)
        }

        val attachedScreens = oldState.attachedScreens.filter { it !== event.screen }
        if (attachedScreens.size == oldState.attachedScreens.size) {
            logger.warn { "onScreenDetached(already removed): ${event.screen}" }
        } else {
            logger.debug { "onScreenDetached: ${event.screen}" }
        }
        val disposableScreens = disposeScreensIfNeeded(
            currentScreen = oldState.currentScreen,
            screens = oldState.backstack,
            attachedScreens = attachedScreens,
            oldDisposedScreens = oldState.disposableScreens,
        )
        emit(
            oldState.copy(
                attachedScreens = attachedScreens,
                disposableScreens = disposableScreens,
            )
        )
    }

    /**
     * Applies the action to a screen already built by createScreen. Each branch recomputes the
     * screens to dispose against the new current screen and back stack.
     */
    private suspend fun FlowCollector<AbstractNavigatorState>.gotoScreen(
        screen: Screen,
        action: NavigationAction,
        oldState: AbstractNavigatorState,
    ) {
        logger.debug{ "gotoSubscreen: $screen action: $action" }

        when (action) {
            // Pushes the old current screen and stores its saveState result under its id, so
            // createScreen can restore it if the destination is built again.
            NavigationAction.Goto -> {
                val backstack = oldState.currentScreen
                    ?.let { (oldState.backstack + it) }
                    ?: oldState.backstack
                val autoSavedState = oldState.currentScreen?.saveState()
                val savedStates = if (autoSavedState != null) {
                    oldState.savedStates + (with(oldState.currentScreen!!) { id to autoSavedState })
                } else {
                    oldState.savedStates
                }
                val newState = oldState.copy(
                    currentScreen = screen,
                    backstack = backstack,
                    disposableScreens = disposeScreensIfNeeded(
                        currentScreen = screen,
                        screens = backstack,
                        attachedScreens = oldState.attachedScreens,
                        oldDisposedScreens = oldState.disposableScreens,
                    ).plusLast(screen),
                    savedStates = savedStates,
                )
                emit(newState)
            }
            // Swaps the current screen but keeps the back stack and saved states; the replaced
            // screen is disposed if nothing else holds it.
            NavigationAction.Replace -> {
                val newState = oldState.copy(
                    currentScreen = screen,
                    disposableScreens = disposeScreensIfNeeded(
                        currentScreen = screen,
                        screens = oldState.backstack,
                        attachedScreens = oldState.attachedScreens,
                        oldDisposedScreens = oldState.disposableScreens,
                    ).plusLast(screen),
                )
                emit(newState)
            }
            // Empties the back stack and all saved states, so every earlier screen not attached is
            // disposed.
            NavigationAction.Clear -> {
                val backstack = emptyList<Screen>()
                val newState = oldState.copy(
                    currentScreen = screen,
                    backstack = backstack,
                    disposableScreens = disposeScreensIfNeeded(
                        currentScreen = screen,
                        screens = backstack,
                        attachedScreens = oldState.attachedScreens,
                        oldDisposedScreens = oldState.disposableScreens,
                    ).plusLast(screen),
                    savedStates = emptyMap(),
                )
                emit(newState)
            }
            // Keeps only the screens before the target, which becomes current. If the target is
            // not in the back stack, nothing is emitted. Saved states are cut to the remaining
            // stack.
            NavigationAction.GoBackTo -> {
                val index = oldState.backstack.indexOfFirstOrNull {
                    it.id == screen.id
                } ?: return
                val backstack = oldState.backstack.subList(0, index) // Exclusive
                val disposableScreens = disposeScreensIfNeeded(
                    currentScreen = screen,
                    screens = backstack,
                    attachedScreens = oldState.attachedScreens,
                    oldDisposedScreens = oldState.disposableScreens,
                )
                val newState = oldState.copy(
                    currentScreen = screen,
                    backstack = backstack,
                    disposableScreens = disposableScreens,
                    savedStates = oldState.savedStates.filter { (destinationId, _) ->
                        backstack.any { it.id == destinationId }
                    },
                )
                emit(newState)
            }
            else -> TODO()
        }
    }

    /**
     * When true, navigateUp returns to the bottom of the stack instead of clearing the current
     * screen.
     */
    abstract fun keepRootScreen(): Boolean

    /**
     * Gate used by goBack and goBackTo before any pop.
     */
    abstract fun canGoBack(backstack: List<Screen>): Boolean

    abstract fun popFromBackstackWhenScreenIsDetached(key: NavigationDestination): Boolean

    /**
     * Only the current screen, matched by identity, can navigate up. The back stack is always
     * emptied. With keepRootScreen true, back stack [A, B] and current C give current A and an
     * empty stack. An empty stack keeps C current. With keepRootScreen false there is no current
     * screen left.
     */
    private suspend fun FlowCollector<AbstractNavigatorState>.navigateUp(screen: Screen) {
        val state = currentState
        if (state.currentScreen !== screen) {
            logger.warn { "navigateUp(not currentScreen)" }

            return // only the current subscreen can navigateUp
        }

        val backstack = state.backstack.toMutableList()
        val newCurrentScreen = if (keepRootScreen()) {
            backstack.firstOrNull() ?: state.currentScreen
        } else {
            null
        }
        backstack.clear()
        updateCurrentScreen(
            oldState = state,
            backstack = backstack,
            currentScreen = newCurrentScreen,
        )
    }

    /**
     * Returns the tracked screens that are still needed and disposes the rest. Example: tracked
     * [A, B, C], back stack [A], current B, attached [] gives [A, B], and C is disposed.
     */
    private fun disposeScreensIfNeeded(
        currentScreen: Screen?,
        screens: List<Screen>,
        attachedScreens: List<Screen>,
        oldDisposedScreens: List<Screen>,
    ): List<Screen> {
        return oldDisposedScreens.filter { screen ->
            !disposeScreenIfNeeded(
                screen = screen,
                currentScreen = currentScreen,
                screens = screens,
                attachedScreens = attachedScreens,
                oldDisposedScreens = oldDisposedScreens,
            )
        }
    }

    /**
     * A screen is disposable only when it is absent, by identity, from the back stack, the
     * attached list and the current slot.
     */
    private fun disposeScreenIfNeeded(
        screen: Screen,
        currentScreen: Screen?,
        screens: List<Screen>,
        attachedScreens: List<Screen>,
        oldDisposedScreens: List<Screen>,
    ): Boolean {
        return if (
            screens.none { it === screen } &&
            (attachedScreens.none { it === screen } && currentScreen !== screen)
        ) {
            disposeScreen(screen, oldDisposedScreens)
        } else {
            false
        }
    }

    /**
     * Returns true to drop the screen from tracking even when tryDispose throws. The error is only
     * logged, so a failing screen is never retried. Called from disposeScreensIfNeeded with each
     * element of oldDisposedScreens, so the membership check holds there.
     */
    private fun disposeScreen(screen: Screen, oldDisposedScreens: List<Screen>): Boolean {
        return if (oldDisposedScreens.any { it === screen }) {
            logger.debug { "disposeNode: $screen" }
            runCatching {
                screen.tryDispose()
            }.onFailure {
                logger.error(it) { "disposeNode(error): $screen" }
            }
            true
        } else {
            false
        }
    }

    /**
     * Adds by id, not identity: a set already holding that id is returned unchanged, otherwise a
     * new HashSet is built.
     */
    fun Set<Screen>.plus(screen: Screen): Set<Screen> {
        return if (any { it.id == screen.id }) {
            this
        } else {
            hashSetOf<Screen>().also {
                it.addAll(this)
                it.add(screen)
            }
        }
    }

    /**
     * Appends by id only if absent, so a screen reused by createScreen is not tracked twice; null
     * leaves the list unchanged.
     */
    private fun List<Screen>.plusLast(screen: Screen?): List<Screen> {
        return if (screen == null) {
            this
        } else if (any { it.id == screen.id }) {
            this
        } else {
            this + screen
        }
    }

    override fun dispose() {
        super.dispose()
        logger.debug { "dispose" }
    }

    /**
     * Only queues a GotoDestination event; the state changes later, when mapEventToState's flow is
     * collected.
     */
    override fun navigate(
        destination: NavigationDestination,
        action: NavigationAction,
    ) {
        add(NavigatorEvent.GotoDestination(destination, action))
    }

    /**
     * Returns true when the id is current or stacked and the GoBack event is queued, not when the
     * pop has happened. Inclusive true means the matched screen itself is popped too. canGoBack
     * may still refuse the pop when the event is handled.
     */
    override suspend fun popBackStack(id: NavigationDestination.Id): Boolean {
        val state = currentState
        return if (state.currentScreen?.id == id || state.backstack.any { it.id == id }) {
            add(NavigatorEvent.GoBack(id, true))
            true
        } else {
            false
        }
    }
}

/**
 * Tag of the navigator's combined lifecycle.
 */
internal const val NAVIGATOR_KEY = "navigator"
