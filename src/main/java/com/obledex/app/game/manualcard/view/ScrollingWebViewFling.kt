package com.obledex.app.game.manualcard.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.unit.Velocity
import com.obledex.app.core.logging.Logger
import kotlin.math.roundToInt

/**
 * Applies the remaining velocity after a drag: the web view flings itself while it is inside
 * its scroll range, otherwise the velocity is handed to the nested scroll parent.
 */
internal suspend fun flingAfterScroll(
    webView: ScrollingWebView, logger: Logger, verticalScrollRange: MutableState<Int>,
    velocity: Float, nestedScrollDispatcher: NestedScrollDispatcher,
) {
    val scrollY = webView.scrollY
    logger.debug { "fling: scrollY=$scrollY" }
    // Strict bounds: at the top (0) or at the end of the range, the web view keeps nothing and the
    // whole velocity goes to the parent.
    if (scrollY > 0 && scrollY < verticalScrollRange.value) {
        // Negated because a downward swipe gives positive velocity but must lower scrollY.
        webView.flingScroll(0, -velocity.roundToInt())
    } else {
        nestedScrollDispatcher.dispatchPostFling(
            consumed = Velocity.Zero, available = Velocity(0f, velocity))
    }
}
