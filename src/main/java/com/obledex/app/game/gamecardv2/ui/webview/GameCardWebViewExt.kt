/*
 * Hosts a game web view inside Compose and ties it to an SDK bridge. The composable wraps a
 * GameCardWebView in a WebViewFrameLayout, and the factory calls glueWebViewWithSdkBridge for each
 * view it creates. That call starts coroutines in the composition's scope. They set or clear the
 * game URL from the bridge state, the placement and the match loadstamp; turn bridge messages into
 * JavaScript for the page; clear the loading flag; and derive the active and focus flags. Reset
 * clears the URL, and release detaches the view and destroys it.
 */
package com.obledex.app.game.gamecardv2.ui.webview

import android.content.Context
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.id
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.game.sdkbridge.bloc.AbstractSdkBridge
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource

/**
 * Collects the flow on the given dispatcher and discards every value, so any effects must come
 * from upstream operators such as onEach; cancelling the returned Job stops the collection.
 */
fun <T> Flow<T>.launchIn(scope: CoroutineScope, dispatcher: CoroutineDispatcher): Job = scope.launch(dispatcher) { collect() }

@Composable
fun GameCardWebView(sdkBridge: AbstractSdkBridge, modifier: Modifier = Modifier) {
    // Uses the bridge's own match context, so the context and the bridge cannot disagree.
    GameCardWebView(
        matchContext = sdkBridge.matchContext,
        sdkBridge = sdkBridge,
        modifier = modifier
    )
}

/**
 * Always constructs a new view for the given context.
 */
private fun obtainWebView(context: Context): GameCardWebView =
    GameCardWebView(context)

/**
 * The listener and URL are cleared before destroy, so the destroyed view no longer holds the
 * listener that forwards page messages to the bridge.
 */
private fun releaseWebView(webView: GameCardWebView) {
    webView.listener = null
    webView.gameUrl = null
    webView.destroy()
}

private fun createWebView(context: Context): GameCardWebView = obtainWebView(context).apply {
    // -1 is MATCH_PARENT, for both width and height.
    layoutParams = ViewGroup.LayoutParams(-1, -1)
}

private fun glueWebViewWithSdkBridge(
    view: GameCardWebView,
    sdkBridge: AbstractSdkBridge,
    coroutineScope: CoroutineScope,
    loading: MutableState<Boolean>,
    actorActive: MutableState<Boolean>,
    positioned: StateFlow<Boolean>,
    logger: Logger,
    marker: Marker
) {
    logger.debug(marker = marker) { "glueWebViewWithSdkBridge" }

    // Captured once per glue; the comparisons below drop stale work, e.g. captured 3, a reload
    // moves the value to 4, then page messages are ignored and the game is stopped.
    val loadstamp = sdkBridge.matchContext.loadstamp.value

    // Tags the view's own logging with the match context.
    view.marker = Marker(sdkBridge.matchContext.toString())

    view.listener = object : GameCardWebView.Listener {
        override fun onMessage(message: String) {
            // Messages that arrive after a reload are dropped rather than sent to the bridge.
            if (sdkBridge.matchContext.loadstamp.value == loadstamp) sdkBridge.onMessageFromWebView(message)
        }

        override fun onError(message: String) {
            logger.error(marker, message)
        }
    }

    // The game is stopped when the bridge stops, the view has no size yet or the match was reloaded
    combine(
        sdkBridge.state
            .map { it::class }
            .distinctUntilChanged(),
        positioned,
        sdkBridge.matchContext.loadstamp
    ) { stateClass, isPositioned, currentLoadstamp ->
        stateClass == SdkBridgeState.Stopped::class || !isPositioned || currentLoadstamp != loadstamp
    }
        .distinctUntilChanged()
        .onEach { stopped ->
            val time = TimeSource.Monotonic.markNow()
            // Because of the outer distinctUntilChanged, this runs only on real transitions, and
            // the state is mapped to its class first, so a new state of the same class does not
            // reload the URL.
            if (stopped) view.gameUrl = null
            else view.gameUrl = sdkBridge.files.gameUrl
            val elapsed = time.elapsedNow()
            logger.debug(marker = marker) { "onStopped $stopped took $elapsed" }
        }
        .launchIn(coroutineScope)

    // Each message is converted to JavaScript on the IO dispatcher, then evaluated back on the
    // scope's context, in arrival order.
    sdkBridge.messages
        .onStart { logger.debug(marker = marker) { "starting evaluation of Javascript" } }
        .map { withContext(Dispatchers.IO) { view.createEcmaJavascript(it) } }
        .onEach { js ->
            try {
                // Skip messages while no game is loaded or after the match was reloaded
                if (view.gameUrl != null && sdkBridge.matchContext.loadstamp.value == loadstamp) view.evaluateEcmaJavascript(js)
            } catch (e: Throwable) {
                // Cancellation is not logged. Other failures are logged, and the flow goes on with
                // the next message.
                if (e !is CancellationException) logger.error(e, marker) { "error evaluating Javascript" }
            }
        }
        .onCompletion { logger.debug(marker = marker) { "onCompletion Javascript" } }
        .launchIn(coroutineScope)

    // The first GameReady or AcknowledgeResult hides the splash, and take(1) then ends this
    // collection, so nothing here sets loading back to true.
    sdkBridge.state
        .filter { it is SdkBridgeState.GameReady || it is SdkBridgeState.AcknowledgeResult }
        .onEach { loading.value = false }
        .take(1)
        .launchIn(coroutineScope)

    sdkBridge.state
        .map {
            // Maps each state to whether the actor counts as active, setting the focus mode on the
            // view as a side effect.
            it.let {
                when (it) {
                    is SdkBridgeState.GameReady -> {
                        // The actor is matched by user id, and an actor missing from the player
                        // list is treated as inactive.
                        val player = it.match.players.firstOrNull { it.userId == sdkBridge.actorUserId }
                        if (player == null) false
                        else {
                            view.focusMode = it.isFocusMode
                            // Active on their own turn, and also once the match or the game has
                            // finished.
                            player.active || it.match.finished || it.gameInfo.finished
                        }
                    }

                    is SdkBridgeState.BridgeReady -> {
                        logger.debug { "OnBridgeReady: swipeWhenInactive=${it.alwaysSwipeWhenInactive}" }
                        view.focusMode = false
                        // swipeWhenInactive changes only here, on BridgeReady.
                        view.swipeWhenInactive = it.alwaysSwipeWhenInactive
                        false
                    }

                    is SdkBridgeState.AcknowledgeResult -> {
                        view.focusMode = false
                        true
                    }

                    else -> {
                        view.focusMode = false
                        false
                    }
                }
            }
        }
        .onEach {
            // Reads swipeWhenInactive after the map step, which may just have set it; e.g.
            // inactive with swipeWhenInactive false gives actorActive true.
            actorActive.value = it || !view.swipeWhenInactive
            view.playerActive = it
        }
        .launchIn(coroutineScope)
}

/**
 * loading defaults to true, remembered per bridge id, and the default overlay fades the splash
 * image out over 500 ms.
 */
@Composable
fun GameCardWebView(
    matchContext: AbstractMatchContext,
    sdkBridge: AbstractSdkBridge,
    modifier: Modifier = Modifier,
    loading: MutableState<Boolean> = remember(sdkBridge.id) { mutableStateOf(true) },
    onLoading: @Composable (BoxScope.(State<Boolean>) -> Unit)? = {
        AnimatedVisibility(
            visible = it.value,
            enter = fadeIn(),
            exit = fadeOut(tween(500))
        ) {
            EloImage(matchContext.gamePackage.splashscreenUrl, Modifier.fillMaxSize())
        }
    }
) {
    // The logger and marker are rebuilt only when the bridge instance changes.
    val (logger, marker) = remember(sdkBridge) {
        "GameWebView".EloLogger(LogLevel.Debug) to Marker("${sdkBridge.matchContext.id}:${sdkBridge.id}")
    }
    // A different bridge instance discards this subtree, so a new scope and view are created and
    // the old scope's coroutines are cancelled.
    key(sdkBridge) {
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            val actorActive = remember(sdkBridge.id) { mutableStateOf(false) }
            val scope = rememberCoroutineScope()
            // Starts false, so no game URL is set until the view has been placed with a nonzero
            // size.
            val positioned = remember { MutableStateFlow(false) }

            AndroidView(
                modifier = Modifier.fillMaxSize().onPlaced {
                    val size = it.size
                    logger.debug(marker = marker) { "onPlaced: $size" }
                    // A zero width or height counts as unpositioned and stops the game.
                    positioned.value = size.width > 0 && size.height > 0
                },
                factory = { context ->
                    logger.debug(marker = marker) { "onCreate" }

                    val webView = createWebView(context).also {
                        // Glued only in the factory, and update is empty, so recomposition never
                        // rewires the view.
                        glueWebViewWithSdkBridge(
                            view = it,
                            sdkBridge = sdkBridge,
                            coroutineScope = scope,
                            loading = loading,
                            actorActive = actorActive,
                            positioned = positioned,
                            logger = logger,
                            marker = marker
                        )
                    }
                    val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    WebViewFrameLayout(context, webView)
                        .apply {
                            layoutParams = params
                            // The web view fills the frame layout, which itself fills the
                            // AndroidView.
                            addView(webView, params)
                        }
                },
                onReset = {
                    logger.debug(marker = marker) { "onReset" }
                    // stop running game
                    it.webView.gameUrl = null
                },
                onRelease = {
                    logger.debug(marker = marker) { "onRelease" }
                    // free resources
                    releaseWebView(it.webView)
                },
                update = {
                }
            )
            // Drawn after the AndroidView in the Box, so the overlay sits on top; passing null
            // shows no overlay.
            onLoading?.invoke(this, loading)
        }
    }
}
