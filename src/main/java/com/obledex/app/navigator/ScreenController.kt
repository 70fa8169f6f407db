/*
 * Decides which screen the main layout's screen switcher shows, driven by navigator state. It owns
 * a pausable lifecycle that follows the host lifecycle and is held paused while the card stack is
 * fully shown or a bottom sheet is showing; screens and the screen navigator observe that
 * lifecycle. setNavigatorController must run first: it stores the screen navigator, attaches the
 * lifecycle and feeds navigator state into a watcher that calls onScreenChanged only when the
 * active screen id changes. A switch dismisses overlays, waits for a pre-draw pass and for the
 * navigator to reach the target, then lets the switcher update while animating the navigation bar
 * and wallet alphas.
 */
package com.obledex.app.navigator

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import com.obledex.app.core.android.lifecycle.AndroidLifecycle
import com.obledex.app.core.android.lifecycle.PausingLifecycle
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.android.view.awaitOnPreDraw
import com.obledex.app.core.components.bottomsheet.BottomSheetContainerState
import com.obledex.app.core.components.bottomsheet.BottomSheetController
import com.obledex.app.core.components.cardstack.view.CardStackViewState
import com.obledex.app.core.components.navigator.AbstractNavigator
import com.obledex.app.core.components.navigator.AbstractNavigatorState
import com.obledex.app.core.components.navigator.AbstractScreen
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigatorController
import com.obledex.app.core.components.navigator.NavigatorControllerState
import com.obledex.app.core.components.navigator.NavigatorEvent
import com.obledex.app.core.components.navigator.Screen
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screenswitcher.view.ScreenSwitcherView
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.core.utils.lerp
import com.obledex.app.feature.legacy.databinding.MainLayoutBinding
import com.obledex.app.screens.desktop.DesktopView
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Acts as the LifecycleOwner for every screen the switcher creates, so they see the pausable
 * lifecycle rather than the host's.
 */
class ScreenController constructor(
    internal val binding: MainLayoutBinding,
    private val lifecycleOwner: LifecycleOwner,
    internal val visibilities: MainScreenVisibilities
) : LifecycleOwner {

    internal val logger = EloLogger()

    private val context = binding.root.context

    /**
     * SupervisorJob keeps one failed switch from cancelling sibling coroutines, and the handler
     * logs the failure instead of crashing.
     */
    private val coroutineScope = DisposableCoroutineScope(
        SupervisorJob() + CoroutineName("screen_controller") + CoroutineExceptionHandler { _, exception ->
            logger.error(exception) { "exception in coroutine" }
        }
    )

    internal val screenSwitcherView = binding.screenSwitcher

    /**
     * The container view is cast directly, so construction throws ClassCastException if it does
     * not implement BottomSheetController.
     */
    private val bottomSheetController = binding.bottomSheetContainer as BottomSheetController

    private var cardstackJob: Job? = null

    /**
     * Delegates to the host lifecycle, and updateScreenLifecycle pauses it through setPause.
     */
    private val screenLifecycle = PausingLifecycle(this).also { lc ->
        lc.setDelegate(lifecycleOwner.lifecycle)
    }

    /**
     * The same instance is attached in setNavigatorController and detached in dispose, so it must
     * not be replaced.
     */
    private val eloScreenLifecycle = AndroidLifecycle(screenLifecycle)

    private var screenSwitchJob: Job? = null

    internal var isBottomSheetVisible: Boolean = false

    private var screenNavigator: AbstractNavigator? = null
    private var navigatorControllerJob: Job? = null

    internal val watcher = ModelWatcher.Builder<NavigatorControllerState>().apply {
        // Compares only ids. A change from null to null, or a change that keeps the same screen
        // id, does not reach onScreenChanged.
        watch({ it }, { prev, next -> prev.activeScreen?.id != next.activeScreen?.id }) {
            onScreenChanged(it)
        }
    }.build()

    /**
     * Returning the pausable lifecycle is what lets the switcher's screens be paused independently
     * of the host.
     */
    override fun getLifecycle(): Lifecycle = screenLifecycle

    init {
        screenSwitcherView.setLifecycleOwner(this)
        screenSwitcherView.setListener(object : ScreenSwitcherView.Listener {
            override fun onScreenCreated(screen: AbstractScreen, controller: ViewController<Any>) {
                controller.rootView.let {
                    // Only a DesktopView receives the shared navigation bar and card stack views.
                    // onScreenDetached clears them again so a detached desktop no longer
                    // references them.
                    if (it is DesktopView) {
                        it.setNavigationBar(binding.navigationBar)
                        it.setCardStackView(binding.cardstack)
                    }
                }
            }

            override fun onScreenAttached(screen: AbstractScreen, controller: ViewController<Any>) {
                // The event is dropped while no navigator is set, and the cast throws if the
                // screen is not a Screen.
                screenNavigator?.add(NavigatorEvent.ScreenAttached(screen as Screen))
            }

            override fun onScreenDetached(screen: AbstractScreen, controller: ViewController<Any>) {
                controller.rootView.let {
                    if (it is DesktopView) {
                        it.setNavigationBar(null)
                        it.setCardStackView(null)
                    }
                }
                screenNavigator?.add(NavigatorEvent.ScreenDetached(screen as Screen))
            }
        })
        // Collection runs only while the host is at least STARTED. Each bottom sheet state
        // re-evaluates the screen pause.
        lifecycleOwner.lifecycle.coroutineScope.launchWhenStarted {
            bottomSheetController.state.collect {
                // Only Showing counts as visible. Every other state is treated as hidden.
                isBottomSheetVisible = it == BottomSheetContainerState.Showing
                updateScreenLifecycle()
            }
        }
    }

    fun setNavigatorController(navigatorController: NavigatorController) {
        logger.debug { "setNavigatorController: current lifecycle state is ${eloScreenLifecycle.currentState}" }

        val nextScreenNavigator =
            navigatorController.navigators[NavigationHost.Screen] as AbstractNavigator ?: throw IllegalArgumentException(
                "missing Screen navigator"
            )
        screenNavigator = nextScreenNavigator
        // The navigator is stored before it is attached, so switcher events arriving during attach
        // are forwarded to it.
        nextScreenNavigator.attach(eloScreenLifecycle)
        // If the binding has no lifecycle owner, the job stays null and no navigator state is ever
        // collected. Otherwise collection runs only while that owner is RESUMED.
        navigatorControllerJob = binding.lifecycleOwner?.lifecycleScope?.launchWhenResumed {
            navigatorController.navigatorState.collect {
                watcher.invoke(it)
            }
        }
    }

    private suspend fun dismissBottomSheet(): Boolean = withContext(Dispatchers.Main) {
        // Suspends until the dismiss callback fires. The isCompleted check keeps a repeated
        // callback from resuming twice. Once resumed, the result is always true.
        suspendCancellableCoroutine<Boolean> { cont ->
            bottomSheetController.dismiss {
                if (!cont.isCompleted) {
                    cont.resume(true)
                }
            }
        }
    }

    private suspend fun collapseCardStack() {
        logger.debug { "collapseCardstack suspended" }

        cardstackJob?.cancel()
        cardstackJob = null

        // Requests the collapse, then suspends until the state flow emits Collapsed. firstOrNull
        // returns early only if the flow completes first.
        binding.cardstack.collapse()
        binding.cardstack.state.filter { it is CardStackViewState.Collapsed }.firstOrNull()
    }

    /**
     * Both jobs start concurrently in the caller's scope, and the caller decides whether to await
     * them.
     */
    internal fun dismissAll(scope: CoroutineScope): List<Deferred<*>> {
        logger.debug { "dismissAll" }
        return listOf(
            scope.async { dismissBottomSheet() },
            scope.async { collapseCardStack() }
        )
    }

    private fun onScreenChanged(state: NavigatorControllerState) {
        logger.debug { "onScreenChanged: ${state.activeScreen?.name}; host=${state.activeScreen?.host}" }

        // State changes are ignored until a navigator is set and after dispose clears it.
        val nextScreenNavigator = screenNavigator ?: return

        when (val activeScreen = state.activeScreen) {

            null -> {
                screenSwitchJob?.cancel()
                // With no active screen, any pending switch is cancelled, the card stack is paused
                // and the switcher shows nothing.
                binding.cardstack.setPause(true)
                screenSwitcherView.updateScreen(null)
            }
            else -> {
                // The card stack runs only while it is itself the active screen.
                binding.cardstack.setPause(activeScreen.name != ScreenName.CardStack)

                // screens not hosted by the screen navigator (directly or via a container) are not switched here
                val isNested =
                    activeScreen.host != NavigationHost.Screen && (activeScreen.host as? NavigationHost.ScreenContainer)?.host != NavigationHost.Screen
                // Example: a host of ScreenContainer whose host is Screen is not nested, so it
                // takes the switching branch below.
                when {
                    isNested -> {
                        // Nested screens keep the current switcher screen and a pending switch;
                        // only a card stack target is expanded over it.
                        coroutineScope.launch(Dispatchers.Main) {
                            if (activeScreen.name == ScreenName.CardStack) {
                                binding.cardstack.expand()
                            }
                        }
                    }
                    else -> {
                        // Cancelling the previous switch ensures only the latest target finishes,
                        // even when changes arrive faster than the animations.
                        screenSwitchJob?.cancel()
                        screenSwitchJob = coroutineScope.launch(Dispatchers.Main) {
                            val desiredScreenKey =
                                (activeScreen.host as? NavigationHost.ScreenContainer)?.name ?: activeScreen.name

                            // Overlays must be gone and a frame laid out before the navigator
                            // state is read and the switch starts.
                            dismissAll(this).awaitAll()
                            binding.screenSwitcher.awaitOnPreDraw()

                            // Suspends until the navigator's state names the desired screen. The
                            // switch is abandoned if the flow ends without it.
                            val nextState = nextScreenNavigator.firstOrNull {
                                logger.debug { "onScreenChanged: waiting for screen navigator: ${it.currentScreen?.name}" }
                                it.currentScreen?.name == desiredScreenKey
                            } ?: return@launch

                            val nextIsNavigationBarVisible = isNavigationBarVisible(nextState)
                            val nextIsCardStackVisible = isCardStackVisible(nextState)

                            // The alphas are read before the animation starts, so the lerp runs
                            // from wherever the previous animation stopped. For example, a bar at
                            // 0.4 heading to 1 gives 0.7 at progress 0.5.
                            val currentNavigationBarVisibility = visibilities.navigationBarVisibility
                            val currentCardStackVisibility = visibilities.cardStackWalletVisibility

                            val nextNavigationBarVisibility = if (nextIsNavigationBarVisible) 1f else 0f
                            val nextCardStackVisibility = if (nextIsCardStackVisible) 1f else 0f

                            logger.debug { "onScreenChanged: found screen navigator screen; nbc=${nextIsNavigationBarVisible}; csv=${nextIsCardStackVisible}" }

                            screenSwitcherView.updateScreen(
                                nextState.currentScreen,
                                nextScreenNavigator.currentState.backstack,
                                computePaddingBottom(nextState)
                            ) {
                                visibilities.update(
                                    navigationBarAlpha = lerp(currentNavigationBarVisibility, nextNavigationBarVisibility, it),
                                    cardStackWalletAlpha = lerp(currentCardStackVisibility, nextCardStackVisibility, it)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun isNavigationBarVisible(nextState: AbstractNavigatorState): Boolean {
        val nbc =
            nextState.currentScreen?.name?.let { isNavigationBarVisible(it) } ?: false
        return nbc
    }

    private fun isNavigationBarVisible(screenName: ScreenName): Boolean {
        // Desktop, ActorProfile, Games and Friends show the navigation bar.
        return screenName is ScreenName.Desktop || screenName is ScreenName.ActorProfile || screenName == ScreenName.Friends || screenName is ScreenName.Games
    }

    internal fun isCardStackVisible(nextState: AbstractNavigatorState): Boolean {
        val screenName = nextState.currentScreen?.name
        // The card stack wallet shows on the navigation bar screens and on CardStack. A null name
        // matches none of these.
        return screenName is ScreenName.CardStack || screenName is ScreenName.Desktop || screenName is ScreenName.ActorProfile || screenName == ScreenName.Friends || screenName is ScreenName.Games
    }

    internal fun computePaddingBottom(navigatorControllerState: AbstractNavigatorState): Int {
        val isNavigationBarVisible = isNavigationBarVisible(navigatorControllerState)
        val isCardStackVisible = isCardStackVisible(navigatorControllerState)
        // Example with a bar height of 160 px, a wallet height of 200 px and 12 dp equal to 36 px:
        // both visible gives 160 + 200 − 36 = 324, and wallet only gives 164. The heights are read
        // at call time, so views not yet laid out contribute 0.
        return if (isNavigationBarVisible && isCardStackVisible) {
            binding.navigationBar.root.height + binding.walletLayout.root.height - context.dpToPx(12f)
        } else if (isNavigationBarVisible) {
            binding.navigationBar.root.height
        } else if (isCardStackVisible) {
            binding.walletLayout.root.height - context.dpToPx(12f)
        } else {
            0
        }
    }

    fun onCardStackVisibilityChanged(visibility: Float) {
        // The visibilities must be updated first, because updateScreenLifecycle reads
        // stackVisibility.
        visibilities.update(visibility)

        // handles screen lifecycle
        updateScreenLifecycle()
    }

    internal fun updateScreenLifecycle() {
        val visibility = visibilities.stackVisibility
        // the screen is paused while the card stack is fully shown or a bottom sheet covers it
        val shouldPause = visibility == 1f || isBottomSheetVisible
        screenLifecycle.setPause(shouldPause)
    }

    fun dispose() {
        logger.debug { "dispose" }
        // The lifecycle is disposed and jobs cancelled before the navigator is detached with the
        // same lifecycle instance. Clearing the navigator makes later onScreenChanged calls return
        // early.
        eloScreenLifecycle.dispose()
        screenSwitchJob?.cancel()
        cardstackJob?.cancel()
        coroutineScope.dispose()
        screenNavigator?.detach(eloScreenLifecycle)
        screenNavigator = null
        navigatorControllerJob?.cancel()
        navigatorControllerJob = null
    }
}
