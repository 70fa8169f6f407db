/*
 * Hosts a WebView in Compose and scrolls it vertically from a Compose drag gesture so the scroll
 * takes part in nested scrolling. Each drag delta is first offered to ancestors through the
 * dispatcher. The WebView then takes what fits its range, and the rest is passed up afterwards.
 * The range is sampled at drag start and read by both the delta handler and the fling logic.
 */
package com.obledex.app.compose.ui.webview

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The range subtracts height because scrollY is the top edge: content 3000 px tall in a 1000 px
 * view gives 2000.
 */
private class ScrollingWebView(context: Context) : WebView(context) {
  // Largest scrollY the content allows
  val verticalScrollRange: Int
    get() = computeVerticalScrollRange() - height
}

@Composable
fun ScrollingWebView(
  url: String,
  modifier: Modifier = Modifier,
  onCreated: (WebView) -> Unit = {},
) {
  val context = LocalContext.current

  // A new context creates a new WebView, and onCreated runs once per creation.
  val webView = remember(context) {
    ScrollingWebView(context).also(onCreated)
  }

  // The WebView is destroyed when it leaves composition and must not be used afterwards.
  DisposableEffect(key1 = webView) {
    onDispose {
      webView.stopLoading()
      webView.destroy()
    }
  }

  // Loads only when url changes, not on every recomposition.
  LaunchedEffect(key1 = url) {
    webView.loadUrl(url)
  }

  val dispatcher: NestedScrollDispatcher = remember { NestedScrollDispatcher() }

  // The connection is empty, so this node reacts to nothing from its children and only sends
  // scroll to its ancestors.
  val connection = remember {
    object : NestedScrollConnection {}
  }

  // Holds 0 until the first drag starts.
  val verticalScrollRange = remember { mutableStateOf(0) }
  val draggableState = rememberDraggableState { delta ->
    val vector = Offset(x = 0f, y = delta)
    // Ancestors consume first: a delta of 30 with 10 pre-consumed leaves 20.
    val effectiveScroll = vector - dispatcher.dispatchPreScroll(
      available = vector,
      source = NestedScrollSource.Drag
    )

    val initialScroll = webView.scrollY
    // A positive (downward) delta lowers scrollY: scrollY 100 with 20 left moves to 80, clamped to
    // 0..range.
    webView.scrollTo(
      0,
      (initialScroll - effectiveScroll.y)
        .coerceIn(0f, verticalScrollRange.value.toFloat())
        .roundToInt()
    )

    // Consumed keeps the delta's sign: moving from 100 to 80 gives 20.
    val consumedY = (initialScroll - webView.scrollY).toFloat()
    val consumed = Offset(x = 0f, y = consumedY)

    dispatcher.dispatchPostScroll(
      consumed = consumed,
      available = effectiveScroll - consumed,
      source = NestedScrollSource.Drag
    )
  }

  AndroidView(
    factory = { webView },
    modifier = modifier
      .draggable(
        state = draggableState,
        orientation = Orientation.Vertical,
        onDragStarted = { verticalScrollRange.value = webView.verticalScrollRange },
        onDragStopped = { velocity ->
          dispatcher.coroutineScope.launch {
            // At either edge the release velocity goes to ancestors. Otherwise it is negated for
            // the WebView's own fling.
            val scrollY = webView.scrollY
            if (scrollY <= 0 || scrollY >= verticalScrollRange.value) {
              dispatcher.dispatchPostFling(
                consumed = Velocity.Zero,
                available = Velocity(x = 0f, y = velocity)
              )
            } else {
              // do a fling directly to the WebView
              webView.flingScroll(0, -velocity.roundToInt())
            }

          }

        }
      )
      .nestedScroll(connection, dispatcher)
  )
}
