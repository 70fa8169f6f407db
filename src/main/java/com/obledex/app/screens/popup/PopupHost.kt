/*
 * Shows the popup manager's active popup as an overlay screen, but only while the navigator has an
 * active screen outside the listed suppressing screens. The chosen popup fades in through
 * Crossfade and gets its own view model, view controller and back handling. Back presses go first
 * to the popup's view model and reach the navigator only if the view model declines them.
 * Dismissal is reported to the manager as a Hidden event, either when the popup leaves composition
 * or after its optional duration.
 */
package com.obledex.app.screens.popup

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.animation.Crossfade
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.navigation.NavigationHostContent
import com.obledex.app.compose.ui.navigation.HideSoftwareKeyboardEffect
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.popup.PopupManager
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

@Composable
fun PopupHost(modifier: Modifier = Modifier) {
    // The cast is needed because handleEvent and Event.Hidden belong to DefaultPopupManager; a
    // different PopupManager binding would throw ClassCastException here.
    val manager = koinInject<PopupManager>() as DefaultPopupManager
    val controllerFactory = koinInject<ViewControllerFactory>()
    val navigator = koinInject<Navigator>()

    val backStack by navigator.state.collectAsState()

    // The result is null when nothing is active or no screen is on the back stack. If a
    // suppressing screen opens while a popup is shown, the popup is removed and the onDispose
    // below reports it hidden.
    val managerState by manager.state.collectAsState()
    // Popups are suppressed while one of these screens is active
    val popup = managerState.active
        .takeUnless { popup ->
            backStack.activeScreen?.name.let { activeName ->
                popup == null || activeName == null ||
                        activeName == ScreenName.Loading ||
                        activeName == ScreenName.Subscription ||
                        activeName == ScreenName.TournamentMatch ||
                        activeName == ScreenName.PuzzleMatch ||
                        activeName == ScreenName.RetainGameBookmarks ||
                        activeName == ScreenName.Bugreport
            }
        }

    val logger = remember { "PopupHost".EloLogger() }

    Crossfade(popup, label = "ActivePopup") {
        // For a null target nothing is drawn, while Crossfade still fades out the previous popup.
        if (it == null) return@Crossfade


        WithBackPressHandler(onBackPressed = {
            if (!it.viewModel.handleBack()) navigator.handleBack()
        }, "PopupHost") {
            CompositionLocalProvider(LocalViewModel provides it.viewModel, ) {
                val context = LocalContext.current
                val lifecycleOwner = LocalLifecycleOwner.current
                // Keyed on the popup, so each new popup gets a fresh controller and recompositions
                // reuse the existing one.
                val screenController = remember(it) {
                    controllerFactory.create(it.destination.screenName, context, lifecycleOwner)
                }

                HideSoftwareKeyboardEffect(controller = screenController)

                DisposableEffect(it) {
                    logger.debug { "showing ${it.viewModel.destination.screenName}" }

                    // This runs whenever this popup leaves composition, whether it was replaced,
                    // suppressed or hidden.
                    onDispose {
                        manager.handleEvent(DefaultPopupManager.Event.Hidden(it))
                    }
                }
                // Hide the popup automatically once its duration has elapsed
                LaunchedEffect(it, it.duration) {
                    // A null duration keeps the popup up until something else removes it.
                    val duration = it.duration ?: return@LaunchedEffect
                    delay(duration)
                    // Once the manager drops the popup, onDispose sends Hidden for it as well.
                    manager.handleEvent(DefaultPopupManager.Event.Hidden(it))
                }
                Box(
                    modifier = modifier,
                    contentAlignment = Alignment.TopCenter
                ) {
                    NavigationHostContent(it.viewModel, screenController)
                }
            }
        }
    }
}
