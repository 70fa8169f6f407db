/*
 * Renders a vertical stack of cards in Compose. CardStack loads a shadow drawable and provides it,
 * with the shared state, through composition locals. It reports the available size, minus bottom
 * padding, to the state, and lays the cards out with CardStackMeasurePolicy. CardStackContent
 * emits one keyed box per card, writes each card's position into its indexState, and sends clicks
 * and vertical drags back to the state. A drag calls onDragStarted, then adds each delta to a
 * shared offset, then calls onDragStopped with the fling velocity.
 */
package com.obledex.app.feature.cardstack.ui

import android.graphics.Rect
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.ui.assets.R
import kotlinx.coroutines.launch
import kotlin.math.sqrt

val CardCornerRadius = 7.dp
/**
 * Scaling pivot at the horizontal center of the top edge.
 */
internal val CardStackTransformOrigin = TransformOrigin(0.5f, 0f)

/**
 * Reading this without a provider throws; CardStack provides it for everything composed inside it.
 */
val LocalCardShadow = staticCompositionLocalOf<CardShadow> {
  error("no card shadow provided")
}

@Composable
fun CardStack(
  state: CardStackStateImpl,
  modifier: Modifier = Modifier,
  bottomPadding: () -> Dp = { 0.dp },
) {
  val density = LocalDensity.current
  val context = LocalContext.current
  // Remembered without keys, so the drawable is loaded once per CardStack instance; it is null if
  // the resource cannot be resolved.
  val shadowDrawable = remember {
    AppCompatResources.getDrawable(context, R.drawable.card_shadow)?.apply {
      alpha = 128 // 50% transparency = 0.5 * 255 = 127.5
    }
  }
  val shadowPainter = rememberAsyncImagePainter(shadowDrawable)
  // Rect starts at zero, so a null drawable gives a top shadow padding of 0 and, through the elvis
  // fallback, a height of 1px converted to dp.
  val cardShadow = remember(shadowDrawable) {
    val shadowPadding = Rect()
    shadowDrawable?.getPadding(shadowPadding)
    CardShadow(
      shadowPainter,
      with(density) { shadowPadding.top.toDp() },
      with(density) { (shadowDrawable?.intrinsicHeight ?: 1).toDp() },
    )
  }
  // Two reusable lists with capacity 100, remembered so the measure policy gets the same instances
  // on every recomposition.
  val layoutCache = remember { ArrayList<CardData>(100) to ArrayList<CardData>(100) }
  CompositionLocalProvider(
    LocalCardShadow provides cardShadow,
    LocalCardStackState provides state,
  ) {
    val accessibilityModifier = remember {
      Modifier.semantics { contentDescription = "CardStack" }
    }

    BoxWithConstraints(
      modifier = modifier
        .then(accessibilityModifier)
        .statusBarsPadding()
    ) {
      val maxWidth = constraints.maxWidth
      val maxHeight = constraints.maxHeight
      // Reading the padding here makes a change in its value a remember key, so updateSize runs
      // again.
      val bottomPaddingValue = bottomPadding().value
      // Example: with maxHeight 2000px, bottom padding 40dp and density 2.5, bottomPaddingPx is
      // 100, so updateSize gets 1900f while originalHeight stays 2000.
      val scaledConstraints = remember(maxWidth, maxHeight, bottomPaddingValue, density) {
        val bottomPaddingPx = with(density) { bottomPadding().toPx() }
        state.updateSize(
          maxWidth = constraints.maxWidth.toFloat(),
          maxHeight = constraints.maxHeight - bottomPaddingPx,
          density = density,
          originalHeight = constraints.maxHeight
        )
      }

      val scale = state.scale
      val contentModifier = Modifier.fillMaxSize().drawWithContent {
        val scaleValue = scale.value
        if (scaleValue == 1f) {
          drawContent()
        } else {
          // Clip horizontally to the scaled width, centered.
          val offset = (size.width - scaleValue * size.width) * 0.5f
          val right = size.width - offset
          clipRect(left = offset, top = 0f, right = right, bottom = size.height) {
            this@drawWithContent.drawContent()
          }
        }
      }
      // The policy is rebuilt whenever any of these inputs changes identity.
      val measurePolicy = remember(density, state, cardShadow, layoutCache, scaledConstraints, scale) {
        CardStackMeasurePolicy(density, cardShadow, state, layoutCache, scaledConstraints, scale)
      }
      Layout(
        modifier = contentModifier,
        measurePolicy = measurePolicy,
        content = {
          CardStackContent(state)
        },
      )
    }
  }
}

@Composable
private fun CardStackContent(
  state: CardStackStateImpl,
) {
  val coroutineScope = rememberCoroutineScope()
  // One offset and one drag mode are shared by the whole stack, not kept per card.
  var cardOffset = remember { mutableFloatStateOf(0f) }
  var dragIndex = remember { mutableStateOf<DragIndexMode?>(null) }
  val density = LocalDensity.current
  // The index is written on every composition pass so it tracks reordering, while
  // key(cardState.id) keeps each card's remembered state attached to that card.
  state.cards.forEachIndexed { index, cardState ->
    cardState.indexState.intValue = index

    key(cardState.id) {
      val interactionSource = remember { MutableInteractionSource() }
      // Each vertical delta is added to the shared offset, then settleCardDrag runs in a new
      // coroutine with the current mode and offset.
      val draggableState = rememberDraggableState { delta ->
        cardOffset.floatValue += delta
        coroutineScope.launch {
          settleCardDrag(dragIndex, state, cardOffset)
        }
      }
      // When onDragStarted returns null, the drag is ignored: dragIndex stays null and
      // onDragStopped returns early. Otherwise the offset is reset to state.swipe for that mode.
      // Stopping clears the mode before onDragStopped runs.
      val dragModifier = Modifier
        .then(cardState)
        .clickable(
          interactionSource = remember { MutableInteractionSource() },
          indication = null,
          onClick = { state.onCardClicked(cardState) }
        )
        .draggable(
          orientation = Orientation.Vertical,
          state = draggableState,
          interactionSource = interactionSource,
          startDragImmediately = false,
          onDragStarted = {
            val mode = state.onDragStarted(cardState) ?: return@draggable
            dragIndex.value = mode
            cardOffset.floatValue = state.swipe(index = dragIndex.value)
          },
          onDragStopped = {
            val mode = dragIndex.value ?: return@draggable
            dragIndex.value = null
            state.onDragStopped(velocity = it, density = density, index = mode)
          }
        )

      // Lets the card's content read its own CardState.
      CompositionLocalProvider(LocalCardState provides cardState) {
        val clickableModifier = Modifier
          .fillMaxWidth()
          .height(state.cardHeight)
          .then(dragModifier)

        Box(
          contentAlignment = Alignment.TopStart,
          modifier = clickableModifier
        ) {
          val cardContentModifier = Modifier.fillMaxSize()

          cardState.content(cardContentModifier)

          // The Spacer is emitted after the content, so it is drawn over it, and its receiveClicks
          // flag follows state.isCollapsed.
          val isCollapsed = state.isCollapsed.value
          val clickableQuery = Modifier
            .fillMaxSize()
            .clickableNoIndication(
              receiveClicks = isCollapsed,
              onClick = {
                state.onCardClicked(cardState)
              }
            )
          Spacer(clickableQuery)
        }
      }
    }
  }
}

private fun DpOffset.distance(other: DpOffset): Float {
  return sqrt((other.x - x).value * (other.x - x).value + (other.y - y).value * (other.y - y).value)
}
