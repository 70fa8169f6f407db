/*
 * Shows a fading session indicator when a signed-in user on a suitable screen, with the app
 * resumed, has a session that is not connected. SessionIndicator takes its dependencies from the
 * current Koin scope and combines four flows into one visibility flag inside produceState. That
 * flag is debounced so that showing waits ten seconds while hiding is immediate. suitableScreen
 * feeds the navigator state through two collector wrappers.
 */
package com.obledex.app.ui.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.SessionState
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.koin.compose.currentKoinScope

@Composable
fun SessionIndicator(modifier: Modifier) {
    val scope = currentKoinScope()
    // Keyed on scope, so the lookups run again only when the Koin scope changes.
    val navigator = remember(scope) { scope.get<Navigator>() }
    val sessionManager = remember(scope) { scope.get<SessionManager>() }
    val lifecycle = remember(scope) { scope.get<ApplicationLifecycle>() }
    val actorManager = remember(scope) { scope.get<ActorManager>() }

    // Visible for a signed-in user on a suitable screen while the session is not connected and the app is resumed
    val visible by produceState(false) {
        val isForeground = lifecycle
        // Only the presence of a user id matters, so a null user or a null id hides the indicator.
        val isAuthenticated = actorManager.actorUser.map { it?.userId }
        // combine emits only after all four flows have emitted once, and visible stays false until
        // then. A true result must last ten seconds to show, so a reconnect after four seconds
        // never displays the indicator.
        combine(
            navigator.suitableScreen(),
            sessionManager.sessionState,
            isForeground,
            isAuthenticated
        ) { visibleScreen, state, lifecycleState, userId ->
            userId != null
                    && visibleScreen
                    && state !is SessionState.Connected
                    && lifecycleState == EloLifecycle.State.Resumed
        }
            .debounce { isVisible -> if (isVisible) 10.seconds else 0.seconds }
            .onEach { value = it }.launchIn(this)
    }
    AnimatedVisibility(
        visible = visible,
        modifier = modifier.semantics {
            // Gives the indicator a fixed semantics label.
            contentDescription = "SessionIndicator"
        },
        enter = fadeIn(),
        exit = fadeOut(),
        content = ComposableSingletonsSessionIndicator.lambda,
    )
}

/**
 * distinctUntilChanged keeps repeated equal screen results from making combine emit again.
 */
private fun Navigator.suitableScreen(): Flow<Boolean> = flow {
    state.collect(SessionIndicatorSuitableScreenCollector(SessionIndicatorInvertedScreenCollector(this)))
}
    .distinctUntilChanged()
