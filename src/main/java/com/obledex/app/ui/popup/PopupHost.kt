/*
 * Shows the popup marked active in the injected popup manager on top of navigation, unless the
 * navigator has no active screen or is on one of a fixed set of screens. The popup's view model
 * becomes the local view model, and its screen is drawn through a controller from the
 * view-controller factory. Back presses go to the popup's view model first. When the popup leaves
 * composition or its duration runs out, a Hidden event goes back to the manager.
 */
package com.obledex.app.ui.popup

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.navigation.HideSoftwareKeyboardEffect
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.navigation.NavigationHostContent
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.popup.PopupManager
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

@Composable
fun PopupHost(
    modifier: Modifier = Modifier,
) {
    // The cast requires the bound PopupManager to be a DefaultPopupManager, because the Hidden
    // events sent below belong to that type; any other binding throws ClassCastException.
    val manager = koinInject<PopupManager>() as DefaultPopupManager
    val factory: ViewControllerFactory = koinInject()
    val navigator: Navigator = koinInject()
    val navigatorState by navigator.state.collectAsState()
    val managerState by manager.state.collectAsState()

    // Popups are suppressed while one of these screens is active.
    val activePopup = managerState.active?.takeIf {
        // A null active screen also suppresses popups, so none shows before navigation has a
        // screen.
        when (navigatorState.activeScreen?.name) {
            null,
            ScreenName.Loading,
            ScreenName.Subscription,
            ScreenName.TournamentMatch,
            ScreenName.PuzzleMatch,
            ScreenName.RetainGameBookmarks,
            ScreenName.Bugreport-> false
            else -> true
        }
    }
    val logger = remember { "PopupHost".EloLogger() }

    // Crossfade animates between popups, including to and from null; a null target draws nothing.
    Crossfade(targetState = activePopup, label = "ActivePopup") { popup ->
        if (popup == null) return@Crossfade
        // Keyed on popup and navigator so the lambda survives recomposition; a false return from
        // the popup's handleBack passes the press on to the navigator.
        val handleBack = remember(popup, navigator) {
            {
                if (!popup.viewModel.handleBack()) {
                    navigator.handleBack()
                }
            }
        }
        WithBackPressHandler(handleBack, "PopupHost") {
            CompositionLocalProvider(LocalViewModel provides popup.viewModel) {
                val context = LocalContext.current
                val owner = LocalLifecycleOwner.current
                // Rebuilt only when the popup changes, so recomposition keeps the same controller.
                val controller = remember(popup) {
                    factory.create(popup.destination.screenName, context, owner)
                }
                HideSoftwareKeyboardEffect(controller)
                DisposableEffect(popup) {
                    logger.debug { "showing ${popup.viewModel.destination.screenName}" }
                    // Runs whenever this popup leaves composition, including when it is replaced
                    // or suppressed by the screen check.
                    onDispose {
                        manager.handleEvent(DefaultPopupManager.Event.Hidden(popup))
                    }
                }
                // Popups with a duration hide themselves once it has elapsed.
                LaunchedEffect(popup, popup.duration) {
                    // A null duration keeps the popup until something else hides it; leaving
                    // composition cancels a pending delay.
                    val duration = popup.duration ?: return@LaunchedEffect
                    delay(duration)
                    manager.handleEvent(DefaultPopupManager.Event.Hidden(popup))
                }
                Box(modifier, contentAlignment = Alignment.TopCenter) {
                    NavigationHostContent(viewModel = popup.viewModel, controller = controller)
                }
            }
        }
    }
}
