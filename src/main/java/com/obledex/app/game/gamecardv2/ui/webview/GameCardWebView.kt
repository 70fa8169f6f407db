/*
 * Hosts a game page in a transparent WebView, bridges messages between the page and a Listener,
 * and decides when a parent container may take over touch gestures. Setting files sets gameUrl,
 * whose setter clears the script queue, adds or removes the JavaScript bridge and reloads with
 * no-cache headers. Scripts sent to the page wait in the javascripts queue and run one at a time,
 * each starting from the previous one's completion callback. For touches, overScrollBy records the
 * first dominant axis and the overscroll flags, and onTouchEvent plus the gesture listener use
 * them to keep or release the parent's interception. After destroy, isDestroyed turns later loads
 * and script evaluations into no-ops.
 */
package com.obledex.app.game.gamecardv2.ui.webview

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.NanoIdUtils
import com.obledex.app.core.utils.abbreviate
import kotlin.math.abs
import org.apache.commons.text.StringEscapeUtils

class GameCardWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WebView(context, attrs, defStyleAttr) {
    val id = NanoIdUtils.randomNanoId(size = 10)

    private val logger: Logger = EloLogger(LogLevel.Info)

    private enum class ScrollDirection { HORIZONTAL, VERTICAL, NONE }

    /**
     * Holds the first dominant axis of the current gesture; it is reset on each ACTION_DOWN and
     * stays fixed until the next one.
     */
    private var scrollDirection = ScrollDirection.NONE

    /**
     * The listener is read when the callback fires, so a listener assigned after construction
     * still receives page-loaded URLs.
     */
    private val gameCardWebViewClient = GameCardWebViewClient { listener?.onPageLoaded(it) }

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // While the game is active, or no overscroll has been seen since the last fling or
            // finger lift, the scroll is consumed and the parent stays blocked.
            if (isGameActive() || !overScrollStart) {
                return true
            }

            // Once the page has overscrolled and an axis is known, the parent is allowed to
            // intercept so it can take over the swipe.
            if (scrollDirection != ScrollDirection.NONE) {
                allowInterceptTouchEvent()
            }

            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            if (!isGameActive() && scrollDirection != ScrollDirection.NONE) {
                allowInterceptTouchEvent()
            }

            // A fling ends the gesture, so the next one must overscroll again before onScroll can
            // release the parent.
            overScrollStart = false
            overScroll = false

            return true
        }
    }

    private val gestureDetector = GestureDetector(getContext(), gestureListener)

    /**
     * Records whether this view is the one that blocked the parent, so allowInterceptTouchEvent
     * only undoes its own request.
     */
    private var requestedDisallowInterceptTouchEvent = false
    private var overScroll = false
    /**
     * Set by overScrollBy while the game is inactive and cleared on fling, lift or cancel; it
     * gates onScroll.
     */
    private var overScrollStart = false

    /**
     * When true and the player is not active, ACTION_DOWN leaves the parent free to intercept from
     * the start.
     */
    var swipeWhenInactive = false

    // Should be true when game should receive touch events
    var playerActive: Boolean = false

    /**
     * When GameCard is in focus mode it is not scrollable
     */
    var focusMode = false

    var listener: Listener? = null

    init {
        setBackground(null)
        backgroundTintList = null
        setBackgroundColor(Color.TRANSPARENT)
        setForeground(null)
        foregroundTintList = null
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        setScrollbarFadingEnabled(true)
        // JavaScript and DOM storage are on for the game; file access is allowed, but file URLs
        // get no cross-origin access; zoom is off and textZoom 100 ignores the system font
        // scaling.
        getSettings().apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            setAllowContentAccess(true)
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            blockNetworkImage = false
            blockNetworkLoads = false
            databaseEnabled = false
            setSupportZoom(false)
            builtInZoomControls = false
            setNeedInitialFocus(true)
            setUseWideViewPort(false)
            setLoadWithOverviewMode(false)
            textZoom = 100

            // Automatic darkening is disabled on API 33+ and force dark on API 29+, so a dark
            // theme does not recolour the page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                setAlgorithmicDarkeningAllowed(false)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setForceDark(WebSettings.FORCE_DARK_OFF)
            }
        }
        setWebViewClient(gameCardWebViewClient)
        setWebChromeClient(object : WebChromeClient() {
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                when (cm.messageLevel()) {
                    // Console errors are logged as warnings and also reported to the listener;
                    // returning true marks every console message as handled.
                    ConsoleMessage.MessageLevel.ERROR -> cm.asLog().let {
                        logger.warn(marker = marker) { it }
                        listener?.onError(it)
                    }

                    ConsoleMessage.MessageLevel.WARNING -> logger.warn(marker = marker) { cm.asLog() }
                    else -> logger.debug(marker = marker) { cm.asLog() }
                }
                return true
            }
        })

        overScrollMode = View.OVER_SCROLL_ALWAYS
        isNestedScrollingEnabled = false
        isScrollContainer = false
    }

    /**
     * Either focus mode or an active player keeps gestures inside the game.
     */
    private fun isGameActive(): Boolean = focusMode || playerActive

    override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        // Only the first delta with a larger axis sets the direction: deltaX=12 and deltaY=-5
        // gives HORIZONTAL, while equal magnitudes leave NONE for a later delta to decide.
        if (scrollDirection == ScrollDirection.NONE && abs(deltaX) > abs(deltaY)) {
            scrollDirection = ScrollDirection.HORIZONTAL
        } else if (scrollDirection == ScrollDirection.NONE && abs(deltaY) > abs(deltaX)) {
            scrollDirection = ScrollDirection.VERTICAL
        }
        if (!isGameActive()) {
            overScrollStart = true
            overScroll = true
        }
        return super.overScrollBy(
            deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
            maxOverScrollX, maxOverScrollY, isTouchEvent
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event before the WebView handles it, and the WebView's own
        // result is returned.
        gestureDetector.onTouchEvent(event)
        val handled = super.onTouchEvent(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each new gesture starts with no axis, and the parent is blocked unless
                // swipeWhenInactive applies.
                scrollDirection = ScrollDirection.NONE
                overScroll = false

                // Keep the parent from taking the gesture unless swiping is allowed while inactive
                if (!swipeWhenInactive || playerActive) {
                    parent.requestDisallowInterceptTouchEvent(true)
                    requestedDisallowInterceptTouchEvent = true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Lifting or cancelling always hands interception back and clears the overscroll
                // gate.
                allowInterceptTouchEvent()
                overScrollStart = false
            }
        }

        return handled
    }

    private fun allowInterceptTouchEvent() {
        if (requestedDisallowInterceptTouchEvent) {
            parent?.requestDisallowInterceptTouchEvent(false)
            requestedDisallowInterceptTouchEvent = false
        }
    }

    var marker: Marker? = null
        set(value) {
            field = value

            // The client gets the same marker, so its log lines are tagged like this view's.
            gameCardWebViewClient.marker = value
        }

    var files: GamePackageFiles? = null
        set(value) {
            // An equal value is ignored; otherwise gameUrl follows it, and null files load a blank
            // page.
            if (field == value) {
                return
            }

            logger.debug(marker = marker) { "setFiles: $value" }
            field = value

            gameUrl = value?.gameUrl
        }

    /**
     * Pending scripts in FIFO order; the head is the one being evaluated, and only its completion
     * callback removes it.
     */
    private val javascripts = arrayListOf<String>()

    var gameUrl: String? = null
        set(value) {
            // An unchanged URL or a destroyed view is a no-op; any change clears pending scripts.
            if (field == value || isDestroyed) {
                return
            }
            logger.debug(marker = marker) { "setGameUrl: $value" }
            field = value
            javascripts.clear()
            if (value == null) {
                stopLoading()
                this@GameCardWebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME)
            } else {
                // The interface is added before loadUrl because injected objects only become
                // visible to JavaScript after the next page load.
                this@GameCardWebView.addJavascriptInterface(
                    this@GameCardWebView,
                    JAVASCRIPT_INTERFACE_NAME
                )
            }
            loadUrl(value ?: "about:blank", NO_CACHE_HEADERS)
        }

    var isDestroyed: Boolean = false

    @JavascriptInterface
    fun postMessage(jsonMessage: String) {
        if (gameUrl != null) {
            logger.debug(marker = marker) { "onMessageFromSdk: $jsonMessage" }
            listener?.onMessage(jsonMessage)
        }
    }

    @JavascriptInterface
    fun debugOutput(message: String) {
        if (gameUrl != null) {
            listener?.onDebugOutput(message)
        }
    }

    /**
     * The string is escaped so quotes and line breaks stay inside the single-quoted literal passed
     * to handleMessage.
     */
    fun createEcmaJavascript(javascript: String): String =
        "javascript:elo._runtime.androidBridge.handleMessage('" + StringEscapeUtils.escapeEcmaScript(javascript) + "')"

    /**
     * Queues the string as given, without the wrapping or the destroyed and URL checks that
     * evaluateJavascript applies. A size of 1 after adding means the queue was idle, so this call
     * starts it; with [a] running, adding b gives size 2 and b waits for a's callback.
     */
    fun evaluateEcmaJavascript(javascript: String) {
        javascripts.add(javascript)
        if (javascripts.size == 1) {
            evaluateNextJavascript()
        }
    }

    fun evaluateJavascript(javascript: String) {
        if (isDestroyed) {
            logger.debug(marker = marker) { "evaluateJavascript: WebView is destroyed" }
            return
        }
        if (gameUrl == null) {
            logger.warn(marker = marker) { "evaluateJavascript: no game url " + javascript.abbreviate(100) }
            return
        }
        logger.debug(marker = marker) { "evaluateJavascript: $javascript" }
        val script = "javascript:elo._runtime.androidBridge.handleMessage('" + StringEscapeUtils.escapeEcmaScript(javascript) + "')"
        javascripts.add(script)
        if (javascripts.size == 1) {
            evaluateNextJavascript()
        }
    }

    // Scripts are run one at a time; the next one starts once the previous one has returned
    private fun evaluateNextJavascript() {
        if (isDestroyed) {
            logger.debug(marker = marker) { "evaluateNextJavascript: WebView is destroyed" }
            return
        }
        // With no game URL, a queued script is not run and stays at the head until the gameUrl
        // setter clears the queue.
        if (gameUrl != null && javascripts.isNotEmpty()) {
            val script = javascripts[0]
            logger.debug(marker = marker) { "evaluateNextJavascript: " + script.abbreviate(100) }
            // super is called because this class's one-argument evaluateJavascript would queue the
            // script again.
            super.evaluateJavascript(script) { _ ->
                if (javascripts.isNotEmpty() && javascripts[0] === script && !isDestroyed) {
                    javascripts.removeAt(0)
                    evaluateNextJavascript()
                }
            }
        }
    }

    override fun destroy() {
        // Repeated calls do nothing; the flag is set before super.destroy so later calls see it.
        if (!isDestroyed) {
            logger.debug(marker = marker) { "destroy" }
            isDestroyed = true
            super.destroy()
        }
    }

    /**
     * Reporting no scroll range in either axis makes containers that check these methods treat the
     * card as unscrollable.
     */
    override fun canScrollHorizontally(direction: Int): Boolean = false

    override fun canScrollVertically(direction: Int): Boolean = false

    /**
     * Reports the view as a text editor to the input method framework.
     */
    override fun onCheckIsTextEditor(): Boolean = true

    /**
     * Only onError and onMessage must be implemented; onDebugOutput and onPageLoaded default to
     * doing nothing.
     */
    interface Listener {
        fun onDebugOutput(message: String) {}
        fun onError(message: String)
        fun onMessage(message: String)
        fun onPageLoaded(url: String) {}
    }

    companion object {
        private const val JAVASCRIPT_INTERFACE_NAME = "AndroidInterface"
        /**
         * These headers are sent with every load made by the gameUrl setter, including
         * about:blank.
         */
        internal val NO_CACHE_HEADERS: HashMap<String, String> = HashMap<String, String>(2).apply {
            put("Pragma", "no-cache")
            put("Cache-Control", "no-cache")
            put("Access-Control-Allow-Origin", "*")
        }
    }
}

/**
 * Combines source line, source id, level and message into one string, used for both logging and
 * onError.
 */
private fun ConsoleMessage.asLog() =
    "Html In-app log. Line: ${this.lineNumber()}. SourceId: ${this.sourceId()}. " +
            "Log Level: ${this.messageLevel()}. Message: ${this.message()}"
