/*
 * Hosts a game in one WebView and connects it to an SDK bridge in both directions. rememberWebView
 * builds the view once, passes each page message to the current bridge and destroys the view when
 * it leaves composition. GameCardWebView shows the view under a splash image and pushes bridge
 * messages into the page as JavaScript. It hides the splash once the bridge reaches GameReady.
 * From then on it reports the screen lifecycle to the bridge as an active or inactive card state.
 */
package com.obledex.app.game.gamecard.view

import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.lifecycle.rememberLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Marker
import com.obledex.app.game.sdkbridge.bloc.AbstractSdkBridge
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn

@Composable
fun rememberWebView(sdkBridge: AbstractSdkBridge): GameCardWebView {
    val context = LocalContext.current
    // Read through a State so the listener, which is built only once below, always calls the
    // bridge from the latest composition without rebuilding the view.
    val currentSdkBridge by rememberUpdatedState(sdkBridge)
    // The view is remembered without keys, so the marker keeps the sdkBridge from the first
    // composition even if a different bridge is passed later; the listener uses the latest one.
    val webView = remember {
        val logger = "FullscreenWebView".EloLogger()
        GameCardWebView(context)
            .apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                onResume()
                marker = Marker("FullscreenWebView{${sdkBridge.matchContext}}")
            }
            .apply {
                // Page messages go to the bridge, while page errors are only logged.
                listener = object : GameCardWebView.Listener {
                    override fun onMessage(message: String) {

                        currentSdkBridge.onMessageFromWebView(message)

                    }

                    override fun onError(message: String) {
                        logger.error(message)
                    }
                }

                webChromeClient = object : WebChromeClient() {
                    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                        return super.onConsoleMessage(consoleMessage)
                    }
                }
            }
    }


    // Keyed on the remembered instance, which does not change, so destroy runs only when this call
    // leaves composition.
    DisposableEffect(webView) {
        onDispose {
            webView.destroy()
        }
    }

    return webView
}


@Composable
fun GameCardWebView(sdkBridge: AbstractSdkBridge, modifier: Modifier = Modifier) {
    val logger = "FullscreenWebView".EloLogger(LogLevel.Info)
    val webView = rememberWebView(sdkBridge = sdkBridge)
    // Starts true so the splash covers the page until the game reports it is ready.
    var isLoading by remember { mutableStateOf(true) }

    val lifecycle = rememberLifecycle()

    // If the bridge or view changes, the effect restarts and the message forwarding stops with it,
    // because launchIn(this) runs it in this effect's scope.
    LaunchedEffect(sdkBridge, webView) {
        logger.debug { "LaunchedEffect" }
        sdkBridge.messages.onEach { message ->
            webView.evaluateJavascript(message)
        }.launchIn(this)

        // Wait until the game reports it is ready before hiding the splash screen
        sdkBridge.filterIsInstance<SdkBridgeState.GameReady>().first()


        // Setting this starts the 500 ms fade-out of the splash below.
        isLoading = false

        // Matches the length of that fade-out, so the first card state is reported after the
        // splash has faded.
        delay(500.milliseconds)

        // Any state other than Resumed maps to Inactive, and distinctUntilChanged drops repeats.
        // For example, Resumed, two non-resumed states, then Resumed send Active, Inactive,
        // Active. collect suspends here until the effect is cancelled.
        lifecycle
            .map { state ->
                if (state == EloLifecyle.State.Resumed) {
                    CardState.Active
                } else {
                    CardState.Inactive
                }
            }
            .distinctUntilChanged()
            .collect {
                sdkBridge.onCardState(it)
            }
    }

    Box(modifier = modifier) {
        // factory returns the view that is already remembered instead of creating one, so its
        // creation and destroy stay in rememberWebView.
        AndroidView(
            factory = { webView },
            update = {
                logger.debug("updating webview (with size ${it.width}x${it.height}")
            },
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned {
                    logger.debug {
                        "onPositioned: ${it.size}"
                    }
                    // Set again on every positioning callback from the bridge's files.
                    webView.gameUrl = sdkBridge.files.gameUrl
                }
        )

        AnimatedVisibility(
            visible = isLoading, enter = fadeIn(), exit = fadeOut(
                animationSpec = tween(500)
            )
        ) {
            // Shows the splash screen URL of the match's game package, and only while isLoading is
            // true.
            EloImage(
                url = sdkBridge.matchContext.gamePackage.splashscreenUrl, modifier = Modifier.fillMaxSize()
            )
        }
    }
}
