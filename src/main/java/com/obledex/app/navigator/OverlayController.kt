/*
 * Connects a navigator bloc to a bottom-sheet container. Each time the current screen in the
 * navigator state changes by reference, it builds a view for that screen's view model and shows it
 * in the sheet, or dismisses the sheet when there is no screen. Destinations the sheet shows on
 * its own are wrapped as CustomOverlayScreen entries and reported to the navigator, so later
 * navigator states pointing at them are not rendered again. The sheet's show, dismiss and back
 * callbacks are turned into NavigatorEvents, which are only delivered while a navigator is
 * assigned; dispose clears the navigator and then the lifecycle wrapper.
 */
package com.obledex.app.navigator

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.bloc.BlocDelegate
import com.obledex.app.core.android.lifecycle.AndroidLifecycle
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.components.bottomsheet.BottomSheetController
import com.obledex.app.core.components.bottomsheet.BottomSheetState
import com.obledex.app.core.components.navigator.AbstractNavigator
import com.obledex.app.core.components.navigator.AbstractNavigatorState
import com.obledex.app.core.components.navigator.AbstractScreen
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.navigator.NavigatorEvent
import com.obledex.app.core.components.navigator.Screen
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.feature.legacy.databinding.MainLayoutBinding

/**
 * Observes the Navigator and displays screens in a bottom sheet container view.
 */
class OverlayController(
    private val binding: MainLayoutBinding,
    private val lifecycleOwner: LifecycleOwner,
    private val viewControllerFactory: ViewControllerFactory
) {
    /**
     * Last screen rendered from navigator state; onShown checks it so the sheet showing that
     * screen is not registered a second time as a custom screen.
     */
    private var currentScreen: Screen? = null

    private val logger: Logger = EloLogger()
    private val lifecycle = AndroidLifecycle(lifecycleOwner.lifecycle)
    private val bottomSheetController: BottomSheetController = binding.bottomSheetContainer

    /**
     * onScreenChanged runs only when currentScreen differs by reference between two states, so a
     * new but equal screen object still re-renders.
     */
    private val watcher = ModelWatcher.Builder<AbstractNavigatorState>().apply {
        watch(modelMapper = { it },
            predicate = { s1, s2 ->
                s1.currentScreen !== s2.currentScreen
            },
            effectHandler = ::onScreenChanged)
    }.build()

    /**
     * Copy of the navigator backstack refreshed on every screen change; onShown reads it to skip
     * destinations the navigator already knows.
     */
    private var backstack: List<Screen> = emptyList()

    /**
     * Destinations the sheet showed without a navigator request: added in onShown, removed in
     * onDismissed.
     */
    private val customScreens = mutableListOf<Screen>()

    /**
     * The onAttach and onDetach callbacks hand the bloc to the sheet controller and, when it is an
     * AbstractNavigator, attach it to or detach it from the lifecycle wrapper.
     */
    var navigator: Bloc<AbstractNavigatorState, Any>? by BlocDelegate(
        watcher,
        { lifecycleOwner.lifecycle },
        onAttach = {
            bottomSheetController.navigator = it
            (it as? AbstractNavigator)?.attach(lifecycle)
        },
        onDetach = {
            bottomSheetController.navigator = null
            (it as? AbstractNavigator)?.detach(lifecycle)
        }
    )

    init {
        bottomSheetController.listener = object : BottomSheetController.Listener {
            override fun onShown(destination: NavigationDestination) {
                // These three checks mean a destination that is current, on the backstack or
                // already registered never produces a second ScreenShown event.
                if (currentScreen?.id == destination.id) return
                if (backstack.any { it.id == destination.id }) return
                if (customScreens.any { it.id == destination.id }) return

                val screen = CustomOverlayScreen(destination)
                customScreens.add(screen)
                navigator?.add(NavigatorEvent.ScreenShown(screen))
            }

            override fun onDismissed(destination: NavigationDestination, isHidden: Boolean) {
                // Only custom screens are handled here; navigator-driven screens report their
                // dismissal through the onDismiss lambda in showBottomSheet.
                val index = customScreens.indexOfFirst { it.id == destination.id }
                if (index >= 0) {
                    val screen = customScreens.removeAt(index)
                    // A hidden sheet maps to NavigateUp, any other dismissal to ScreenDismissed.
                    if (isHidden) {
                        navigator?.add(NavigatorEvent.NavigateUp(screen))
                    } else {
                        navigator?.add(NavigatorEvent.ScreenDismissed(screen))
                    }
                }
            }

            override fun goBack(destination: NavigationDestination) {
                navigator?.add(NavigatorEvent.GoBack(destination.id, true))
            }
        }
    }

    private fun onScreenChanged(state: AbstractNavigatorState) {
        // Set before the early return so onShown sees the newest backstack even when the current
        // screen is a custom one.
        backstack = state.backstack

        val id = state.currentScreen?.destination?.id
        // A custom screen's view is already in the sheet and was reported by onShown, so nothing
        // is rendered and currentScreen keeps the previous navigator-driven screen.
        if (customScreens.any { it.destination.id == id }) {
            // the current screen is one of the custom overlay screens
            return
        }

        logger.debug { "onScreenChanged: ${state.currentScreen?.name}" }

        currentScreen = state.currentScreen

        // A null screen or one that is not an AbstractScreen closes the sheet, because only
        // AbstractScreen supplies the view model needed here.
        val screen = state.currentScreen as? AbstractScreen
        if (screen == null) {
            // no screen to show: close the bottom sheet
            bottomSheetController.dismiss()
            return
        }

        showBottomSheet(screen)
    }

    private fun showBottomSheet(screen: AbstractScreen) {
        val viewModel = screen.viewModel
        // The cast makes the sheet controller the view's lifecycle owner and throws if the
        // controller is not a LifecycleOwner.
        val view = viewControllerFactory.create(viewModel, binding.bottomSheetContainer.context, bottomSheetController as LifecycleOwner)
        view.viewModel = screen.viewModel

        // ScreenAttached is sent and the screen resumed before the sheet is shown.
        navigator?.add(NavigatorEvent.ScreenAttached(screen))
        screen.lifecycle.onResumed()

        // A root view with no layout params counts as MATCH_PARENT; the same height is reused for
        // the FrameLayout params below.
        val height = view.rootView.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        // FriendsSearch and MessageReactions open half expanded; every other screen opens
        // Expanded.
        val state = when (screen.name) {
            is ScreenName.FriendsSearch -> BottomSheetState.HalfExpanded
            is ScreenName.MessageReactions -> BottomSheetState.HalfExpanded
            else -> {
                if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    BottomSheetState.Expanded
                } else {
                    BottomSheetState.Expanded
                }
            }
        }

        // True for the ModalOverlay option or any of the four listed screen names; in every other
        // case null is passed.
        val isHidden = when {
            screen.destination.options == NavigationOptions.ModalOverlay -> true
            screen.name is ScreenName.EloPlusTickets -> true
            screen.name is ScreenName.AccountImport -> true
            screen.name is ScreenName.Friendship -> true
            screen.name is ScreenName.CreateGroup -> true
            else -> null
        }

        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        bottomSheetController.showBottomSheet(
            destination = screen.destination,
            view = view.rootView,
            params = params,
            state = state,
            isHidden = isHidden,
            onDismiss = { haveUserInteracted ->
                view.viewModel = null
                view.onDestroyed()

                navigator?.apply {
                    // Inside navigator?.apply, so with no navigator neither these events nor
                    // onDetached happen.
                    add(NavigatorEvent.ScreenDetached(screen))
                    screen.lifecycle.onDetached()

                    // Only a user-driven dismissal also sends NavigateUp; a programmatic one just
                    // detaches the screen.
                    if (haveUserInteracted) {
                        add(NavigatorEvent.NavigateUp(screen))
                    }
                }
            },
        )
    }

    fun dispose() {
        // Clearing the navigator first runs the detach callback while the lifecycle wrapper is
        // still live.
        navigator = null
        lifecycle.dispose()
    }

}
