package com.obledex.app.game.gamecard.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.obledex.app.core.business.gamepackage.api.GamePackageFiles
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.abbreviate
import org.apache.commons.text.StringEscapeUtils
import kotlin.math.absoluteValue

@SuppressLint("ViewConstructor")
internal class GameCardWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    interface Listener {
        fun onMessage(message: String)
        fun onError(message: String)

        /** Called for debug output sent from JavaScript. */
        fun onDebugOutput(message: String) {
        }

        fun onPageLoaded(url: String) {
        }
    }

    private val logger = EloLogger(LogLevel.Warn)

    var isDestroyed = false

    private val javascripts = ArrayList<String>()
    var listener: Listener? = null
        set(value) {
            field = value
        }

    var files: GamePackageFiles? = null
        set(value) {
            if (field == value) {
                return
            }
            logger.debug(marker = marker) { "setFiles: $value" }
            field = value
            gameUrl = files?.gameUrl
        }

    /** If true, the game is treated as active. */
    var focusMode = false

    /** If true, the parent may intercept swipes while the player is not active. */
    var swipeWhenInactive = false

    /** Set this to true or false based on if the player is active on the game or not. */
    var playerActive = false
        set(value) {
            if (field == value) {
                return
            }

            field = value
        }

    var gameUrl: String? = null
        set(value) {
            if (field == value) {
                return
            }
            // A destroyed WebView must not load again, so url changes after destroy are ignored.
            if (isDestroyed) {
                return
            }
            logger.debug(marker = marker) { "setGameUrl: $value" }

            field = value
            // Queued scripts belong to the previous page, so they are dropped before a new page
            // loads.
            javascripts.clear()
            if (value == null) {
                stopLoading()
                removeJavascriptInterface("AndroidInterface")
            } else {
                addJavascriptInterface(this, "AndroidInterface")
            }
            // A null url loads about:blank, so the old game stops running.
            loadUrl(value ?: "about:blank", NO_CACHE_HEADERS)
        }

    var marker: Marker? = null
        set(value) {
            field = value
            gameCardWebViewClient.marker = value
        }

    /**
     * Must stay above the init block, which assigns it as the webViewClient.
     */
    private val gameCardWebViewClient =
        GameCardWebViewClient {
            listener?.onPageLoaded(it)
        }

    init {
        // Make the webview have a transparent background.
        background = null
        backgroundTintList = null
        setBackgroundColor(Color.TRANSPARENT)
        foreground = null
        foregroundTintList = null

        // Make sure there are no scrollbars.
        scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        isScrollbarFadingEnabled = true

        // Enable JavaScript and storage on this WebView.
        val webSettings = settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = true
        // File access is on, but pages loaded from file URLs cannot reach other file URLs or other
        // origins.
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.blockNetworkImage = false
        webSettings.blockNetworkLoads = false
        webSettings.databaseEnabled = false
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.setNeedInitialFocus(true)
        webSettings.useWideViewPort = false
        webSettings.loadWithOverviewMode = false

        // Guarantee certain webview client behavior.
        webViewClient = gameCardWebViewClient

        // Always allow over scrolling.
        overScrollMode = OVER_SCROLL_ALWAYS

        // Disable nested scrolling.
        isNestedScrollingEnabled = false
        isScrollContainer = false
    }

    private val isGameActive: Boolean
        get() = focusMode || playerActive

    /**
     * Receives messages from javascript.
     */
    @JavascriptInterface
    fun postMessage(jsonMessage: String) {
        // JavascriptInterface methods run on a WebView background thread; messages arriving while
        // no game url is set are dropped.
        if (gameUrl == null) {
            return
        }

        logger.debug(marker = marker) { "onMessageFromSdk: ${jsonMessage.abbreviate(100)}" }
        listener?.onMessage(jsonMessage)
    }

    /**
     * Receives debug messages from javascript.
     */
    @JavascriptInterface
    fun debugOutput(message: String) {
        if (gameUrl == null) {
            return
        }

        listener?.onDebugOutput(message)
    }

    /**
     * Executes the given javascript in the webview.
     *
     * Calls are queued and run one at a time; the next one starts once the previous one is done.
     */
    fun evaluateJavascript(javascript: String) {
        if (isDestroyed) {
            logger.debug(marker = marker) { "evaluateJavascript: WebView is destroyed" }
            return
        }

        if (gameUrl == null) {
            logger.warn(marker = marker) { "evaluateJavascript: no game url ${javascript.abbreviate(100)}" }
            return
        }
        logger.debug(marker = marker) { "evaluateJavascript: ${javascript.abbreviate(100)}" }

        // escapeEcmaScript escapes quotes, backslashes and control characters, so any script text
        // becomes a single-quoted JavaScript string literal passed as one argument to
        // handleMessage.
        val preparedJavascript = "javascript:elo._runtime.androidBridge.handleMessage('" +
                StringEscapeUtils.escapeEcmaScript(javascript) + "')"

        javascripts.add(preparedJavascript)
        // Only the call that finds an empty queue starts the chain; later scripts wait until the
        // completion callback of the one ahead removes it and starts the next.
        if (javascripts.size == 1) {
            evaluateNextJavascript()
        }
    }

    private fun evaluateNextJavascript() {
        if (isDestroyed) {
            logger.debug(marker = marker) { "evaluateNextJavascript: WebView is destroyed" }
            return
        }

        if (gameUrl == null) {
            return
        }

        if (javascripts.isNotEmpty()) {
            val preparedJavascript = javascripts[0]
            logger.debug(marker = marker) { "evaluateNextJavascript: ${preparedJavascript.abbreviate(100)}" }
            super.evaluateJavascript(preparedJavascript) {
                // The queue may have been cleared by a new gameUrl, possibly refilled with scripts
                // for the new page, or the view destroyed while this script ran; then nothing is
                // removed and this chain stops.
                if (javascripts.isNotEmpty() && javascripts[0] === preparedJavascript && !isDestroyed) {
                    javascripts.removeAt(0)
                    evaluateNextJavascript()
                }
            }
        }
    }

    private var overScroll = false
    private var overScrollStart = false

    override fun overScrollBy(
        deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int,
        maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean
    ): Boolean {
        // The direction is fixed once per gesture from the first delta whose axes differ; equal
        // deltas leave it NONE. ACTION_DOWN resets it.
        if (scrollDirection == ScrollDirection.NONE && deltaX.absoluteValue > deltaY.absoluteValue) {
            scrollDirection = ScrollDirection.HORIZONTAL
        } else if (scrollDirection == ScrollDirection.NONE && deltaY.absoluteValue > deltaX.absoluteValue) {
            scrollDirection = ScrollDirection.VERTICAL
        }
        // Only an inactive game records overscroll; onScroll uses this to hand the gesture to the
        // parent.
        if (!isGameActive) {
            overScrollStart = true
            overScroll = true
        }
        return super.overScrollBy(
            deltaX,
            deltaY,
            scrollX,
            scrollY,
            scrollRangeX,
            scrollRangeY,
            maxOverScrollX,
            maxOverScrollY,
            isTouchEvent
        )
    }

    private var scrollDirection = ScrollDirection.NONE

    private enum class ScrollDirection {
        HORIZONTAL,
        VERTICAL,
        NONE
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees the event first, so onScroll and onFling act on the direction and
        // overscroll state from earlier events.
        gestureDetector.onTouchEvent(event)

        val result = super.onTouchEvent(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                scrollDirection = ScrollDirection.NONE
                overScroll = false
                // The parent is kept from intercepting unless inactive swiping is allowed and the
                // player is not active; focusMode is not checked here.
                if (!swipeWhenInactive || playerActive) {
                    // Ask the parent view to not intercept the touch event.
                    parent.requestDisallowInterceptTouchEvent(true)
                    requestedDisallowInterceptTouchEvent = true
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                allowInterceptTouchEvent()
                overScrollStart = false
            }
        }
        return result
    }

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // The gesture goes back to the parent only when the game is inactive, an overscroll
            // has happened and a direction is known.
            if (!isGameActive && overScrollStart && scrollDirection != ScrollDirection.NONE) {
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
            if (!isGameActive && scrollDirection != ScrollDirection.NONE) {
                allowInterceptTouchEvent()
            }
            // A fling ends the overscroll tracking for this gesture.
            overScrollStart = false
            overScroll = false
            return true
        }
    }

    /**
     * Declared after gestureListener because properties initialize in order; declared earlier, the
     * listener would still be null here.
     */
    private val gestureDetector = GestureDetector(context, gestureListener)

    /** Whether we requested the parent not to intercept touch events. */
    private var requestedDisallowInterceptTouchEvent = false

    /** If we asked the parent not to intercept touch events, allow it again. */
    private fun allowInterceptTouchEvent() {
        // If we earlier requested the parent to not intercept the touch event, then allow it again.
        if (requestedDisallowInterceptTouchEvent) {
            parent?.requestDisallowInterceptTouchEvent(false)
            requestedDisallowInterceptTouchEvent = false
        }
    }

    override fun destroy() {
        logger.debug(marker = marker) { "destroy" }
        // Set before destroying, so pending script callbacks and later url changes stop.
        isDestroyed = true
        super.destroy()
    }

    /**
     * Reporting no scroll range in either direction makes the WebView count as not scrollable to
     * any parent that asks.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        // Never allow scrolling.
        return false
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return false
    }

    override fun onCheckIsTextEditor(): Boolean {
        // Lets input methods treat this view as a text editor.
        return true
    }

    companion object {
        private const val JAVASCRIPT_INTERFACE_NAME = "AndroidInterface"
        /**
         * These headers are sent with every loadUrl in this class.
         */
        internal val NO_CACHE_HEADERS = HashMap<String, String>(2).apply {
            put("Pragma", "no-cache")
            put("Cache-Control", "no-cache")
            put("Access-Control-Allow-Origin", "*")
        }
    }
}
