/*
 * Drives a loading screen. onStart launches a loading routine and an online-count lookup side by
 * side, and the OnStart event later routes the user onward. Without stored credentials, the
 * loading routine first tries to cache two videos. It then waits any Duration passed as the
 * destination's args and sets isLoading. finish sends users with stored credentials to Games after
 * a bounded wait for session and matches, and everyone else to SignupSignin.
 */
package com.obledex.app.screens.loading.bloc

import android.content.Context
import com.obledex.app.core.Settings
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.activeMatchCount
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.SessionState
import com.obledex.app.core.utils.download
import java.io.File
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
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
import okhttp3.OkHttpClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class LoadingBloc(private val destination: NavigationDestination, val context: Context) : AnyBloc<LoadingState>(LoadingState()),
    KoinComponent {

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
            // The flow emits no state, so navigating inside finish is this event's only effect.
            finish()
        }

        else -> emptyFlow()
    }

    // update loading view
    private suspend fun loadAnimation() = withContext(Dispatchers.IO) {
        // initialize runs first, so any args delay is added on top of download time, which can
        // take up to ten seconds.
        initialize()
        (destination.args as? Duration)?.let { delay ->
            logger.debug { "delay $delay" }
            delay(delay)
        }
        logger.debug { "initialization finished" }
        updateState { it.copy(isLoading = true) }
    }

    private suspend fun updateOnlineCount() {
        val onlineStatusManager = get<OnlineStatusManager>()
        // Suspends until a positive count arrives; if the flow completes without one, onlineCount
        // is set to null.
        val onlineCount = onlineStatusManager.onlineCount.firstOrNull { onlineUsers -> onlineUsers > 0 }
        updateState { it.copy(onlineCount = onlineCount) }
        // Sums every value of the returned map; a total of zero leaves activeMatchCount unchanged.
        val activePlayers = onlineStatusManager.activeMatchCount().values.sum()
        if (activePlayers > 0) updateState { it.copy(activeMatchCount = activePlayers) }
    }

    private suspend fun initialize() {
        logger.debug { "initialize" }
        val settings = get<Settings>()
        // Both userId and password must be stored to skip the downloads; otherwise both videos are
        // fetched into the cache directory.
        if (settings.userId != null && settings.password != null) return
        val okHttpClient = get<OkHttpClient>()
        try {
            // On timeout this returns null and cancels both downloads. Download errors are
            // swallowed below, so loading always continues.
            withTimeoutOrNull(10.seconds) {
                listOf(
                    async {
                        okHttpClient.download(
                            "https://assets.example/master/videos/onboarding_video_light.mp4",
                            File(context.cacheDir, "onboarding_video_light.mp4"),
                        )
                    },
                    async {
                        okHttpClient.download(
                            "https://assets.example/master/videos/onboarding_video_dark.mp4",
                            File(context.cacheDir, "onboarding_video_dark.mp4"),
                        )
                    },
                ).awaitAll()
            }
        } catch (e: Throwable) {
            // ignore
        }
    }

    private suspend fun finish() {
        logger.info { "finish" }
        val settings = get<Settings>()
        val navigation = get<EloNavigation>()
        if (settings.userId != null && settings.password != null) {
            try {
                val sessionManager = get<SessionManager>()
                val matchManager = get<MatchManager>()
                logger.debug { "awaiting session and matches" }
                // The two-second delay sets a minimum wait. For example, a session connected at
                // 0.5 s and matches at 1 s still proceed only at 2 s. After 5 s, withTimeout
                // throws, the catch swallows it, and navigation happens anyway.
                withTimeout(5.seconds) {
                    listOf(
                        async { sessionManager.sessionState.firstOrNull { it is SessionState.Connected } },
                        async { delay(2.seconds) },
                        async { matchManager.matches.filterNotNull().first() },
                    ).awaitAll()
                    logger.debug { "found session" }
                }

            } catch (e: Throwable) {
                // ignore
            }
            // Clear is used here and for SignupSignin, so both routes leave the loading screen
            // with the same navigation action.
            navigation.navigate(screenName = ScreenName.Games, action = NavigationAction.Clear)
        } else {
            navigation.navigate(screenName = ScreenName.SignupSignin, action = NavigationAction.Clear)
        }
    }
}
