/*
 * Shows the topmost back stack entry that belongs to one host and cross-fades between entries as
 * the navigator's state changes. A collector started by produceState works out that entry and
 * whether it is the navigator's current screen. When it is not, the collector clears focus and
 * hides the keyboard. Each shown entry gets a view controller from the factory and is reported to
 * the navigator as attached while composed. Its saveable state is kept under its id, and the
 * host's lifecycle is resumed while this composable stays in composition.
 */
package com.obledex.app.compose.ui.navigation

import androidx.compose.animation.Crossfade
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.components.navigator.NavigationBackStackEntry
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.logging.EloLogger
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.koin.compose.koinInject

/**
 * Simplistic [NavigationHost] which only supports one [Navigator][com.obledex.app.core.components.navigator.Navigator].
 */
@Composable
fun NavigationHost(
    host: com.obledex.app.core.components.navigator.NavigationHost,
    modifier: Modifier = Modifier,
    content: @Composable (
        screen: NavigationBackStackEntry,
        viewController: com.obledex.app.core.android.mvvm.ViewController
    ) -> Unit = ComposableSingletonsNavigationHost.navigationHostContent,
) {
    val navigator: Navigator = koinInject()
    val viewControllerFactory: ViewControllerFactory = koinInject()
    val logger = remember { "NavigationHost[$host]".EloLogger() }

    val focusManager = LocalFocusManager.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current

    // First: the topmost back stack entry of this host; second: whether it is the navigator's current screen.
    val currentScreen by produceState<Pair<NavigationBackStackEntry?, Boolean>>(
        initialValue = Pair(null, false),
        host
    ) {
        // Host is a key of produceState, so a new host restarts this collection, and leaving
        // composition cancels it.
        navigator.state
            .map { navigatorState ->
                val topHostEntry = navigatorState.backstack.lastOrNull { it.host == host }
                // Uses identity, not equality: with backstack [A on this host, B on another host]
                // this emits (A, false), because the current screen is B.
                Pair(topHostEntry, navigatorState.currentScreen === topHostEntry)
            }
            .distinctUntilChanged { old, new ->
                // Only proceed if the entry identity or its current state has changed.
                old.first === new.first && old.second == new.second
            }
            .onEach { entryAndIsCurrent ->
                value = entryAndIsCurrent
                // Force-clearing focus and hiding the keyboard stop a screen that is still visible
                // but inactive from keeping input.
                if (!entryAndIsCurrent.second) {
                    focusManager.clearFocus(force = true)
                    softwareKeyboardController?.hide()
                }
            }
            .launchIn(this)
    }

    val saveableStateHolder = rememberSaveableStateHolder()

    DisposableEffect(host) {
        // Keyed on host: replacing the host pauses the old one in onDispose before the new one is
        // resumed.
        host.lifecycle.handleLifecycleEvent(EloLifecycle.Event.OnResume)
        onDispose {
            host.lifecycle.handleLifecycleEvent(EloLifecycle.Event.OnPause)
        }
    }

    Crossfade(modifier = modifier, targetState = currentScreen.first, label = "BackStackEntry") { screen ->
        if (screen == null) return@Crossfade

        // A new view controller is created whenever the shown entry changes.
        val viewController = screen.let {
            val context = LocalContext.current
            val lifecycleOwner = LocalLifecycleOwner.current
            // Only the entry is a key, so a change of context or lifecycle owner alone does not
            // create a new controller.
            remember(it) { viewControllerFactory.create(it.name, context, lifecycleOwner) }
        }

        DisposableEffect(viewController) {
            logger.debug { "attaching screen ${screen.name}" }
            // Crossfade composes outgoing and incoming content together during the fade, so a new
            // screen can attach before the old one detaches.
            navigator.onScreenAttached(screen)
            onDispose {
                logger.debug { "detaching screen ${screen.name}" }
                navigator.onScreenDetached(screen)
            }
        }

        // Keyed by entry id, so an entry shown again under the same id gets back its saved state.
        saveableStateHolder.SaveableStateProvider(key = screen.id.toString()) {
            content(screen, viewController)
        }
    }
}
