/*
 * Flies a burst of gem bitmaps from the center of one laid-out node to the center of another,
 * drawn on a full-size canvas stacked above its siblings. Particle start times are built once per
 * pair of coordinates; a launched effect then runs a linear 0 to 1 animation and, on every frame,
 * updates each particle's position, alpha and scale and publishes the fraction into shared state,
 * which makes the canvas redraw. Each particle leaves at its own staggered time, travels for 0.4
 * of the timeline on an upward arc, fades in and out and swells in the middle. When the animation
 * ends or is cancelled, the particles are hidden, the running flag is cleared and onFinished is
 * called.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toOffset
import com.obledex.app.billing.R
import com.obledex.app.core.android.animation.Interpolators
import com.obledex.app.core.utils.lerp
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

@Composable
fun JewelsAnimation(
    jewelsOrigin: LayoutCoordinates,
    actorGemsCoordinates: LayoutCoordinates,
    jewels: Int?,
    modifier: Modifier = Modifier,
    particleCount: Int = 20,
    radius: Dp = 20.dp,
    durationMillis: Int = 3000,
    jewelsAnimationRunning: MutableState<Boolean>? = null,
    onFinished: () -> Unit
) {
    val density = LocalDensity.current
    val resources = LocalContext.current.resources
    val bitmap = remember { ImageBitmap.imageResource(resources, R.drawable.gem) }
    val bitmapSizePx = with(density) {
        IntSize(24.dp.roundToPx(), 24.dp.roundToPx())
    }
    
    val particles = remember(jewelsOrigin, actorGemsCoordinates) {
        val deltaFrac = 1f / (particleCount - 1)
        // Fraction of the timeline over which the particle starts are spread
        val delayRange = min(particleCount / 20f * 0.6f, 0.6f)

        List(particleCount) { index ->
            // Linear starts spread across the timeline
            val base = index * deltaFrac
            // With the default 20 particles, delayRange is 0.6, so the last particle starts near
            // 0.6 and, after 0.4 of travel, lands near the end of the timeline.
            val linearStart = base * delayRange
            // Small random jitter around each start
            val jitter = lerp(-deltaFrac * 0.15f, deltaFrac * 0.15f, Random.nextFloat())
            // Jitter is about ±0.008 for 20 particles, so the first delay can dip below zero, and
            // that particle then launches on the first frame.
            GemParticle(
                initialDelay = linearStart + jitter,
                size = bitmapSizePx
            )
        }
    }

    // A negative value means idle, so the canvas draws nothing. Reading this state inside the draw
    // block makes every write from the animation trigger a redraw.
    val theFraction = remember { mutableStateOf(-1f) }
    val canvasCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }

    Canvas(modifier = modifier
        .fillMaxSize()
        .zIndex(50f)
        .onGloballyPositioned { canvasCoordinates.value = it }) {
        val fraction = theFraction.value

        if (fraction >= 0f) {
            for (particle in particles.filter { it -> it.alpha > 0f }) {
                // The scaled width is used for both sides, and half of it is subtracted to center
                // the gem on its point; for example, 48px at scale 1.2 gives 58px, shifted by 29.
                val scaledSize = (particle.size.width * particle.scale).roundToInt()

                val intOffset = IntOffset(
                    (particle.x.roundToInt() - (scaledSize shr 1)),
                    (particle.y.roundToInt() - (scaledSize shr 1))
                )

                drawImage(
                    image = bitmap,
                    dstOffset = intOffset,
                    dstSize = IntSize(scaledSize, scaledSize),
                    alpha = particle.alpha
                )
            }
        }
    }

    // The attached flag is a key, so the effect runs again once both nodes become attached.
    LaunchedEffect(
        jewelsOrigin,
        actorGemsCoordinates,
        canvasCoordinates.value,
        jewels,
        jewelsOrigin.isAttached && actorGemsCoordinates.isAttached
    ) {
        // Returning here skips the finally block and onFinished; the effect waits for a key change
        // instead.
        val canvasOffset = canvasCoordinates.value?.localToWindow(Offset.Zero) ?: return@LaunchedEffect
        if (!(jewelsOrigin.isAttached && actorGemsCoordinates.isAttached)) return@LaunchedEffect
        jewelsAnimationRunning?.value = true

        val interpolator = Interpolators.ACCELERATE_DECELERATE
        val start = jewelsOrigin.localToWindow(jewelsOrigin.size.center.toOffset()) - canvasOffset
        val end = actorGemsCoordinates.localToWindow(actorGemsCoordinates.size.center.toOffset()) - canvasOffset
        val animation = Animatable(0f)

        val radiusPx = with(density) { radius.toPx() }
        // The angle sweeps from 180 to 0 degrees, so its sine rises from 0 to 1 and back;
        // subtracting it times the radius lifts the midpoint by the full radius.
        val startAngle = Math.toRadians(180.0)
        val endAngle = Math.toRadians(0.0)

        try {
            animation.animateTo(1f, animationSpec = tween(durationMillis, easing = LinearEasing)) {
            val currentFraction = value
            theFraction.value = currentFraction

            for (particle in particles) {
                if (particle.fractionStart < 0f && currentFraction >= particle.initialDelay) {
                    particle.fractionStart = currentFraction
                    particle.fractionEnd = currentFraction + 0.4f
                }

                // Updates go on past fractionEnd while alpha is positive; frac is clamped to 1
                // there, which drives alpha to 0 and ends the updates.
                if (particle.fractionStart >= 0f && currentFraction >= particle.fractionStart &&
                    (currentFraction <= particle.fractionEnd || particle.alpha > 0f)
                ) {
                    val frac = ((currentFraction - particle.fractionStart) / (particle.fractionEnd - particle.fractionStart)).coerceIn(0f, 1f)
                    val mappedFraction = interpolator.getInterpolation(frac)
                    val p = lerp(start, end, mappedFraction.toFloat())

                    particle.x = p.x
                    particle.y = p.y - sin(lerp(startAngle.toFloat(), endAngle.toFloat(), frac)) * radiusPx

                    particle.alpha = when {
                        // At frac 0.05 alpha is 0.5, and at 0.95 it is 0.5 again.
                        frac <= 0.10f -> lerp(0f, 1f, (frac / 0.1f))
                        frac >= 0.90f -> lerp(1f, 0f, ((frac - 0.9f) / 0.1f))
                        else -> 1f
                    }

                    particle.scale = when {
                        // At frac 0.2 the scale is 1.1, and it holds at 1.2 between 0.4 and 0.6.
                        frac < 0.40f -> lerp(1f, 1.2f, (frac / 0.4f))
                        frac > 0.60f -> lerp(1.2f, 1f, ((frac - 0.6f) / 0.4f))
                        else -> 1.2f
                    }
                }
            }
            }
        } finally {
            // This runs on both completion and cancellation, such as a key change or leaving
            // composition, so the flag is reset and onFinished is called either way.
            theFraction.value = -1f
            jewelsAnimationRunning?.value = false
            onFinished()
        }
    }
}
