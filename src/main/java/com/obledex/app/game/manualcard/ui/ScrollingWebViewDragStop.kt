/*
 * When a drag ends, it either flings the web view itself or passes the velocity up to the parent
 * nested scroll.
 */
package com.obledex.app.game.manualcard.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.unit.Velocity

import com.obledex.app.core.logging.Logger

import kotlin.math.roundToInt

internal suspend inline fun handleDragStopped(
	webView: ScrollingWebView,
	logger: Logger,
	verticalScrollRange: MutableState<Int>,
	velocity: Float,
	dispatcher: NestedScrollDispatcher,
) {
	val scrollY = webView.scrollY
	logger.debug { "onDragStopped: scrollY=${scrollY}" }
	//Let the webview fling only when it's in a scrollable position.
	if (scrollY > 0 && scrollY < verticalScrollRange.value) {
		// The velocity sign is flipped to turn the drag velocity into the web view's scroll
		// direction.
		webView.flingScroll(0, -velocity.roundToInt())
	} else {
		// At an edge, for example scrollY 0 or scrollY at the range, nothing is consumed and the
		// parent gets the full vertical velocity.
		dispatcher.dispatchPostFling(Velocity.Zero, Velocity(0f, velocity))
	}
}
