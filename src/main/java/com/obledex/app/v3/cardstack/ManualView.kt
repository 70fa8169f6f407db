/*
 * Embeds an Android WebView in Compose and turns vertical Compose gestures into WebView scrolling.
 * Each variant creates its WebView once per context, passes it to onCreated, and destroys it when
 * it leaves composition. WebViewCompose feeds scroll deltas into scrollTo, clamped to the scroll
 * range. WebViewCompose2 drags instead: it offers each delta to nested-scroll parents first,
 * scrolls the WebView with what is left, reports the rest back, and hands the release velocity to
 * a WebView fling. ManualView uses the first variant with a transparent background.
 */
package com.obledex.app.v3.cardstack

import android.webkit.WebView
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.math.roundToInt

@Composable
fun WebViewCompose(
    url: String,
    modifier: Modifier = Modifier,
    onCreated: (WebView) -> Unit = {},
) {
    val context = LocalContext.current
    // Keyed on context, so recomposition keeps the same WebView and its loaded page, and onCreated
    // runs only when the view is created.
    val webView = remember(context) {
        MyWebView(context).apply {
            onCreated(this)
        }
    }
    // Stops loading and destroys the view on dispose so that a removed composable leaves no live
    // WebView behind.
    DisposableEffect(webView) {
        onDispose {
            webView.stopLoading()
            webView.destroy()
        }
    }
    // A positive delta lowers scrollY. For example, with oldY 300 and delta 50, the view moves to
    // 250 and reports 50 consumed. With oldY 20 and delta 50, the target clamps to 0 and only 20
    // is reported, leaving the remainder for others.
    val scrollState = rememberScrollableState {
        val oldY = webView.scrollY
        webView.scrollTo(
            0,
            (oldY - it).coerceIn(0f, webView.verticalScrollRange.toFloat()).roundToInt(),
        )
        (oldY - webView.scrollY).toFloat()
    }
    AndroidView(
        factory = {
            webView
        },
        modifier = modifier
            .scrollable(
                scrollState,
                orientation = Orientation.Vertical,
            ),
        update = remember(url) {
            {
                // update is remembered per url, so a new lambda, and with it loadUrl, comes only
                // when url changes.
                it.loadUrl(url)
            }
        },
    )
}

/*
dragscope에서 들어오는 값은 fling 방향과 일치라서 빼줘야 함
 */
@Composable
fun WebViewCompose2(
    url: String,
    modifier: Modifier = Modifier,
    onCreated: (WebView) -> Unit = {},
) {
    val context = LocalContext.current
    val webView = remember(context) {
        WebView(context).apply {
            onCreated(this)
        }
    }
    DisposableEffect(context) {
        onDispose {
            webView.stopLoading()
            webView.destroy()
        }
    }
    val dispatcher = remember { NestedScrollDispatcher() }
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {}
    }
    val dragScope = rememberDraggableState {
        // Parents get the first share of each drag delta, and only the part they leave, the
        // available value, moves the WebView.
        val preConsumed = dispatcher.dispatchPreScroll(
            Offset(0f, it),
            NestedScrollSource.UserInput,
        )
        val available = it - preConsumed.y
        val oldVerticalScroll = webView.scrollY
        webView.scrollBy(0, - available.roundToInt())
        // Consumption is measured from the real change in scrollY rather than from the request. If
        // the view moved less than asked, the difference goes to parents as unconsumed in
        // dispatchPostScroll.
        val mustConsumed = Offset(0f, (oldVerticalScroll - webView.scrollY).toFloat())
        dispatcher.dispatchPostScroll(
            mustConsumed,
            Offset(0f, available) - mustConsumed,
            NestedScrollSource.UserInput,
        )
    }
    AndroidView(
        factory = { webView},
        modifier = modifier
            .draggable(dragScope,
                Orientation.Vertical,
                onDragStopped = {
                    webView.flingScroll(0,-it.roundToInt())
                })
            .nestedScroll(nestedScrollConnection, dispatcher)
        ,
        update = remember(url) {
            {
                it.loadUrl(url)
            }
        },
    )
}

@Composable
fun ManualView(url: String, modifier: Modifier = Modifier) {
    WebViewCompose(
        url = url,
        modifier = modifier,
        onCreated = remember { { it.setBackgroundColor(0) } },
    )
}
