/*
 * Runs a loading screen and then navigates away from it. The init block calls start(), and onStart
 * launches two independent coroutines. One runs initialization, waits for an optional delay passed
 * as the navigation argument, and then marks initialization as finished. The other writes the
 * online user count and the active match count into the state. A LoadingEvent.OnStart event
 * triggers finish(), which waits at most five seconds for either session data or app
 * configuration, then clears the back stack and moves to the next screen.
 */
package com.obledex.app.ui.loading.bloc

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
    private val sessionManager: SessionManager,
    private val matchManager: MatchManager,
) : AnyBloc<LoadingState>(LoadingState()) {
    private val logger = EloLogger()

    init {
        logger.debug { "init" }
        start()
    }

    override fun onStart() {
        coroutineScope.launch { loadAnimation() }
        coroutineScope.launch { updateOnlineCount() }
    }

    override fun mapEventToState(event: Any): Flow<LoadingState> = when (event) {
        is LoadingEvent.OnStart -> flow {
            logger.debug { "onStart" }
            // The flow never emits a state, so this event only causes navigation.
            finish()
        }

        else -> emptyFlow()
    }

    private suspend fun loadAnimation() {
        withContext(Dispatchers.IO) {
            initialize()

            // Only a Duration argument is honoured; for example, 3.seconds holds the screen for
            // three more seconds, and any other argument type is ignored.
            destination.args?.let {
                if (it is Duration) {
                    logger.debug { "delay $it" }
                    delay(it)
                }
            }
            logger.debug { "initialization finished" }
            updateState { it.copy(initializionFinished = true) }
        }
    }

    private suspend fun updateOnlineCount() {
        // Suspends until a positive count arrives. If the flow completes without one, the count is
        // null and null is written into the state.
        onlineStatusManager.onlineCount.firstOrNull {
            it > 0
        }
            .let { count -> updateState { it.copy(onlineUserCount = count) } }

        // Sums every value returned by activeMatchCount(). A total of zero leaves the state's
        // existing match count untouched.
        val activeMatches = onlineStatusManager.activeMatchCount().values.sum()
        if (activeMatches > 0) {
            updateState { it.copy(activeMatchCount = activeMatches) }
        }
    }

    private suspend fun initialize() {
        // Nothing is preloaded yet.
    }

    // Signed-in users wait for the session and matches, others for the app configuration;
    // failures and timeouts are ignored before navigating on.
    private suspend fun finish() {
        logger.info { "finish" }
        // Both a stored user id and a stored password must be present to take the signed-in path.
        if (settings.userId != null && settings.password != null) {
            runCatching {
                logger.debug { "awaiting session and matches" }
                // When the five seconds run out, withTimeout throws, and runCatching swallows that
                // exception so navigation still happens.
                withTimeout(5.seconds) {
                    val session = async {
                        // If the flow ends without a Connected state, this yields null instead of
                        // failing.
                        sessionManager.sessionState.firstOrNull { it is SessionState.Connected }
                    }
                    // Because awaitAll also waits for this job, the signed-in path always lasts at
                    // least two seconds, even when the session and matches are ready sooner.
                    val delay = async { delay(2.seconds) }
                    val matches = async { matchManager.matches.filterNotNull().first() }
                    awaitAll(session, delay, matches)
                    logger.debug { "found session" }
                }
            }

            navigator.navigate(ScreenName.Desktop, action = NavigationAction.Clear)
        } else {
            runCatching {
                // On timeout this returns null instead of throwing, and runCatching absorbs any
                // other failure.
                withTimeoutOrNull(5.seconds) {
                    configManager.getObservableAppConfiguration().filterNotNull().first()
                }
            }

            navigator.navigate(ScreenName.SignupSignin, action = NavigationAction.Clear)
        }
    }
}
