/*
 * Slides the content for one state horizontally as a shared transition changes target. Each
 * instance holds its own state, the list of visible states and the box constraints; invoking it
 * animates a Dp offset over the transition and applies it as a horizontal translation, so this
 * content moves to 0 when its state is targeted and a full width aside otherwise.
 */
package com.obledex.app.compose.ui.animation

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateDp
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class SlideContent(
  private val transition: Transition<Any?>,
  private val animationSpec: FiniteAnimationSpec<Dp>,
  private val stateForContent: Any?,
  private val currentlyVisible: SnapshotStateList<Any?>,
  private val direction: SlideDirection,
  private val constraints: BoxWithConstraintsScope,
  private val content: @Composable (Any?) -> Unit
) {
  @Composable
  operator fun invoke() {
    // The shown state rests at 0, the second visible state sits one width off to one side, all others to the other side.
    val offset: Dp by transition.animateDp(transitionSpec = { animationSpec }, label = "alpha") { state ->
      if (state == stateForContent) {
        0.dp
      } else {
        // With maxWidth 360.dp and RightToLeft, a target equal to currentlyVisible[1] gives
        // -360.dp and any other state gives 360.dp; LeftToRight swaps the signs.
        if (state == currentlyVisible.getOrNull(1)) (if (direction == SlideDirection.RightToLeft) -constraints.maxWidth else constraints.maxWidth) else (if (direction == SlideDirection.RightToLeft) constraints.maxWidth else -constraints.maxWidth)
      }
    }

    // Translation happens in the graphics layer, so the box is moved when drawn without changing
    // its layout.
    Box(modifier = Modifier.graphicsLayer { translationX = offset.toPx() }) {
      // Content gets stateForContent rather than the transition's current state, so it keeps
      // showing its own state while it slides.
      content(stateForContent)
    }
  }
}
