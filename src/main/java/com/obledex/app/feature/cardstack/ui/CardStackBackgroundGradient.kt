/*
 * Paints a vertical gradient behind a card stack, built from the first and last cards' colors, and
 * cross-fades to a new gradient whenever either color changes. The effect keeps a current brush
 * and a pending transition brush, with their color lists, in remembered state. The Canvas draws
 * the current brush and lays the transition brush over it at the animation's progress. The strip
 * beneath the resting top card is clipped out, and while the stack is expanded a tap on the
 * background collapses it.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.clickableNoIndication
import kotlinx.coroutines.launch

@Composable
fun CardStackBackgroundGradient(state: CardStackState, modifier: Modifier = Modifier, offset: (Density) -> IntOffset) {
    val gradient = remember { mutableStateOf<Brush?>(null) }
    val gradientColors = remember { mutableStateOf<List<Color>?>(null) }
    val gradientTransition = remember { mutableStateOf<Brush?>(null) }
    val gradientTransitionColors = remember { mutableStateOf<List<Color>?>(null) }
    val animatableFloat = remember { Animatable(0f) }
    
    // Throws IllegalArgumentException for any other implementation; the smart cast lets the code
    // below read cards, visibility and scale.
    require(state is CardStackStateImpl)
    
    val topColor = state.cards.firstOrNull()?.color?.value
    val bottomColor = state.cards.lastOrNull()?.color?.value
    
    // Cross-fade from the current gradient to the one built from the new colors
    LaunchedEffect(topColor, bottomColor) {
        val bottom = bottomColor ?: Color.Gray
        val top = topColor ?: Color.Gray
        // Brush.verticalGradient puts the first color at the top, so the last card's color lies
        // near the top of the screen and the first card's near the bottom, with darkened copies at
        // each end.
        val colors = listOf(Color(darken(bottom.toArgb(), .6f)), bottom, top, Color(darken(top.toArgb(), .6f)))
        val brush = Brush.verticalGradient(colors)
        // Stopping freezes animatableFloat.value at the progress already reached, which the blend
        // below uses.
        animatableFloat.stop()
        if (gradient.value == null) {
            gradientColors.value = colors
            gradient.value = brush
        } else {
            val currentColors = gradientColors.value
            val transitionColors = gradientTransitionColors.value
            if (currentColors != null && transitionColors != null) {
                // If a fade was cut off at 0.4, the current colors become the 40% mix, so the new
                // fade starts from what was on screen; indexes 0 to 3 hold because every list is
                // built with four colors.
                val blendedColors = listOf(
                        lerp(currentColors[0], transitionColors[0], animatableFloat.value),
                        lerp(currentColors[1], transitionColors[1], animatableFloat.value),
                        lerp(currentColors[2], transitionColors[2], animatableFloat.value),
                        lerp(currentColors[3], transitionColors[3], animatableFloat.value)
                    )
                gradientColors.value = blendedColors
                gradient.value = Brush.verticalGradient(blendedColors)
            }
            gradientTransitionColors.value = colors
            gradientTransition.value = brush
        }
        // On the first run there is no transition, so the new brush shows at once with no fade.
        if (gradientTransition.value == null) return@LaunchedEffect
        animatableFloat.snapTo(0.0f)
        animatableFloat.animateTo(1.0f, tween(1000, 0, LinearEasing))
        // Runs only if animateTo finishes; a key change cancels the effect first, and the next run
        // blends from the frozen progress instead.
        gradientColors.value = gradientTransitionColors.value
        gradient.value = gradientTransition.value
        gradientTransition.value = null
        gradientTransitionColors.value = null
    }
    val coroutineScope = rememberCoroutineScope()
    val statusBarInsets = WindowInsets.statusBars
    val modifier2 = if (state.isCollapsed.value) Modifier else Modifier.clickableNoIndication(onClick = {
        coroutineScope.launch { state.collapse() }
    })
    Canvas(modifier.then(modifier2)) {
        val gradientBrush = gradient.value ?: return@Canvas
        val visibility = state.visibility
        if (visibility == 0.0f) return@Canvas
        val cards = state.cards
        if (cards.isEmpty()) return@Canvas
        val offsetPixels = offset(this)
        // Picks the last card not moved sideways; if there is none, index is -1, getOrNull returns
        // null and top falls back to 0.
        val index = state.cards.indexOfLast { it.xFraction.value == 0f }
        val statusBarTop = statusBarInsets.getTop(this)
        val card = state.cards.getOrNull(index)
        val top = if (card != null) {
            card.offset.y + statusBarTop + 12.dp.roundToPx() + offsetPixels.y
        } else {
            0f
        }
        // Insets by half the width the scale removes, plus 2 px; width 1000 at scale 0.9 gives
        // left 52 and right 948.
        val left = (size.width - this.size.width * (state.scale.value)) * 0.5f + 2f
        val right = size.width - left
        // Paint everywhere except the area below the top card
        clipRect(left, top, right, size.height, clipOp = ClipOp.Difference) {
            drawRect(gradientBrush, alpha = visibility)

            val transitionBrush = gradientTransition.value ?: return@clipRect
            // Fades in as progress rises, so at 1.0 the new brush fully covers the old one just
            // before it becomes current.
            drawRect(transitionBrush, alpha = visibility * animatableFloat.value)
        }
    }
}

/**
 * Multiplies the HSV value (brightness) by fraction and keeps hue and saturation; fraction 0.6
 * turns value 1.0 into 0.6, and HSVToColor returns an opaque color.
 */
private fun darken(color: Int, fraction: Float): Int {
    val hsv = FloatArray(3)
    android.graphics.Color.colorToHSV(color, hsv)
    hsv[2] *= fraction
    return android.graphics.Color.HSVToColor(hsv)
}
