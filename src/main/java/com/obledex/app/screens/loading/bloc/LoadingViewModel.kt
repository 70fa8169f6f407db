/*
 * Drives the loading screen. On start it launches two coroutines: one waits for an optional delay
 * taken from the navigation args and then sets isLoading, and the other fills in the online and
 * active-match counts. An OnStart event runs finish. With stored credentials, finish waits for a
 * connected session and a match list; without them, it waits for the app configuration. It then
 * clears the back stack to Desktop or SignupSignin, and all state changes go through updateState.
 */
package com.obledex.app.screens.loading.bloc

import com.obledex.app.core.Settings
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.activeMatchCount
import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.navigator.navigate
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.SessionState
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow

class LoadingViewModel(
    private val destination: NavigationDestination,

    private val configManager: ConfigManager,
    private val onlineStatusManager: OnlineStatusManager,
    private val settings: Settings,
    private val navigator: Navigator,
    internal val sessionManager: SessionManager,
    internal val matchManager: MatchManager
) : AnyBloc<LoadingState>(LoadingState()) {

    private val logger = EloLogger()

    init {
        logger.debug { "init" }
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            loadAnimation()
        }
        coroutineScope.launch {
            updateOnlineCount()
        }
    }

    override fun mapEventToState(event: Any): Flow<LoadingState> {
        return when (event) {
            is LoadingEvent.OnStart -> flow {
                logger.debug { "onStart" }
                finish()
            }

            else -> emptyFlow()
        }
    }


    //  --------------------- loading animation ----------------------

    private suspend fun loadAnimation() {
        withContext(Dispatchers.IO) {

            initialize()

            // The navigation args count as a delay only when they are a Duration; null or any
            // other type skips the wait, so args of 2.seconds hold the coroutine two seconds
            // before isLoading becomes true.
            val delay = destination.args as? Duration
            if (delay != null) {
                logger.debug { "delay $delay" }
                // The qualified name keeps this call on the coroutine delay function while a local
                // val of the same name is in scope.
                kotlinx.coroutines.delay(delay)
            }
            logger.debug { "initialization finished" }

            updateState { it.copy(isLoading = true) }
        }
    }

    private suspend fun updateOnlineCount() {
        // This suspends until a positive count is emitted; it yields null, which is then stored,
        // only if the flow completes without one.
        val onlineCount = onlineStatusManager.onlineCount.firstOrNull { it > 0 }
        updateState { it.copy(onlineCount = onlineCount) }

        // Update active matches count
        val gameMatchCount = onlineStatusManager.activeMatchCount().values.sum()
        // Only a positive sum is written, so a total of zero leaves the previous activeMatchCount
        // in state.
        if (gameMatchCount > 0) {
            updateState { it.copy(activeMatchCount = gameMatchCount) }
        }
    }

    private suspend fun initialize() {

    }


    private suspend fun finish() {
        logger.info { "finish" }

        // Credentials count as present only when both the user id and the password are non-null.
        val hasSession = settings.userId != null && settings.password != null
        if (hasSession) {
            // runCatching absorbs the exception withTimeout throws after five seconds, so
            // navigation still follows. Within that window all three tasks must finish, and the
            // two-second task sets a minimum wait even if the session and matches arrive at once.
            runCatching {
                logger.debug { "awaiting session and matches" }
                withTimeout(5.seconds) {
                    awaitAll(
                        async {
                            // wait for first connected session state
                            sessionManager.sessionState.firstOrNull { it is SessionState.Connected }
                        },
                        async {
                            delay(2.seconds)
                        },
                        async {
                            matchManager.matches.filterNotNull().first()
                        }
                    )
                    logger.debug { "found session" }
                }
            }
        } else {
            runCatching {
                // On timeout this yields null instead of throwing; the configuration value is not
                // used, the call only waits for it.
                withTimeoutOrNull(5.seconds) {
                    configManager.getObservableAppConfiguration().filterNotNull().first()
                }
            }
        }


        // The target screen depends only on the stored credentials, not on whether the waits above
        // succeeded.
        if (hasSession) {
            navigator.navigate(
                ScreenName.Desktop,
                action = NavigationAction.Clear
            )
        } else {
            navigator.navigate(
                ScreenName.SignupSignin,
                action = NavigationAction.Clear
            )
        }
    }
}
