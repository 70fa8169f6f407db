/*
 * Animates twenty gem images flying from the center of one layout to the center of another, then
 * calls onFinished. The particles are built once for each pair of coordinates, each with a
 * staggered start delay. A LaunchedEffect drives one three-second linear Animatable, and on every
 * frame it updates each particle's position, alpha and scale in place. It also writes the current
 * fraction into theFraction, which the Canvas reads, so drawing is invalidated on each write.
 * Setting theFraction back to -1 at the end hides all particles.
 */
package com.obledex.app.feature.tournament.ui.shop

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.zIndex
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toOffset
import androidx.core.math.MathUtils
import com.obledex.app.core.android.animation.BezierInterpolator
import com.obledex.app.core.android.animation.Interpolators
import com.obledex.app.core.utils.lerp
import com.obledex.app.feature.tournament.R
import kotlin.math.roundToInt
import kotlin.random.Random

@Composable
fun JewelsAnimation(
    jewelsOrigin: LayoutCoordinates,
    actorGemsCoordinates: LayoutCoordinates,
    jewels: Int?,
    onFinished: () -> Unit,
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val resources = context.resources
    val jewelsImage = remember { ImageBitmap.imageResource(resources, R.drawable.gem) }
    // A value of -1 means no animation is running, and the Canvas draws nothing.
    var theFraction by remember { mutableStateOf(-1f) }
    val imageSizePx = IntSize(with(density) { 24.dp.roundToPx() }, with(density) { 24.dp.roundToPx() })
    val jewelParticles = remember(jewelsOrigin, actorGemsCoordinates) {
        val minFraction = -0.01F
        val maxFraction = 0.01F
        val startFraction = 0F
        val endFraction = 0.5F
        val count = 20
        (0 until count).map {
            // Stagger the particles evenly over the first half, with a small random jitter
            val rangeFraction = it / (count - 1f)
            // The delays spread from 0 to 0.5 with a jitter of ±0.01; for index 10, 10/19 × 0.5 ≈
            // 0.263, giving a delay between about 0.253 and 0.273. The first particle's delay can
            // be slightly negative, so it starts on the first frame.
            val initialDelay = lerp(minFraction, maxFraction, Random.nextFloat()) + rangeFraction * (endFraction - startFraction)
            GemParticle(
                size = imageSizePx,
                initialDelay = initialDelay,
            )
        }
    }
    Canvas(modifier = Modifier
        .fillMaxSize()
        .zIndex(50F)) {
        // This local shadows the jewels parameter and holds the current fraction.
        val jewels = theFraction
        if (jewels >= 0) {
            val particles = jewelParticles.filter {
                it.alpha > 0F
            }
            particles.forEach { particle ->
                val halfSize = particle.size.width shr 1
                val scale = particle.scale
                // The pivot is the Canvas center, not the particle, so scaling above 1 also pushes
                // each particle away from the Canvas center.
                val scaleCenter = center
                withTransform(
                    transformBlock = {
                        scale(scale = scale, pivot = scaleCenter)
                    },
                    drawBlock = {
                        drawImage(
                            image = jewelsImage,
                            dstOffset = IntOffset(particle.x.roundToInt() - halfSize, particle.y.roundToInt() - halfSize),
                            dstSize = particle.size,
                            alpha = particle.alpha,
                        )
                    },
                )
            }
        }
    }
    // Including the attachment state as a key restarts the effect once both layouts become
    // attached; a change in jewels also restarts it.
    LaunchedEffect(jewelsOrigin, actorGemsCoordinates, jewels, jewelsOrigin.isAttached && actorGemsCoordinates.isAttached) {
        // Returning here skips onFinished, and theFraction keeps its current value.
        if (!jewelsOrigin.isAttached || !actorGemsCoordinates.isAttached) {
            return@LaunchedEffect
        }
        val duration = 3000
        val interpolator: BezierInterpolator = Interpolators.EASE_IN_EASE_OUT
        // Both centers are converted to root coordinates so they share one coordinate space.
        val start = jewelsOrigin.localToRoot(jewelsOrigin.size.center.toOffset())
        val stop = actorGemsCoordinates.localToRoot(actorGemsCoordinates.size.center.toOffset())
        val animatable = Animatable(0F, Float.VectorConverter)
        animatable.animateTo(
            targetValue = 1F,
            animationSpec = tween(
                durationMillis = duration,
                easing = LinearEasing
            )
        ) {
            // This callback runs once per animation frame.
            val fraction = value
            theFraction = fraction
            jewelParticles.forEach { particle ->
                if (particle.fractionStart < 0 && fraction >= particle.initialDelay) {
                    particle.fractionStart = fraction
                    particle.fractionEnd = fraction + 0.5F
                }
                // Updates continue past fractionEnd while the particle is still visible, so the
                // next frame clamps to 1 and sets alpha to 0.
                if (particle.fractionStart in 0f..fraction && (fraction <= particle.fractionEnd || particle.alpha > 0F)) {
                    // For example, with start 0.26, end 0.76 and fraction 0.51, the result is
                    // 0.25/0.5 = 0.5.
                    val fractionTime = MathUtils.clamp(
                        (fraction - particle.fractionStart) / (particle.fractionEnd - particle.fractionStart),
                        0f,
                        1f
                    )
                    val value = lerp(start, stop, interpolator.getInterpolation(fractionTime))
                    particle.x = value.x
                    particle.y = value.y
                    // Alpha fades in over the first 10% and out over the last 10% of the flight;
                    // at 0.95 it is 0.05/0.1 = 0.5.
                    particle.alpha = when {
                        fractionTime <= 0.1F -> {
                            lerp(0F, 1F, fractionTime / 0.1F)
                        }

                        fractionTime >= 0.9F -> {
                            lerp(1F, 0F, (fractionTime - 0.9F) / 0.1F)
                        }

                        else -> {
                            1F
                        }
                    }
                    // Scale grows to 1.2 by 0.4, holds, then shrinks back after 0.6; at 0.8 it is
                    // lerp(1.2, 1, 0.5) = 1.1.
                    particle.scale = when {
                        fractionTime < 0.4F -> {
                            lerp(1F, 1.2F, fractionTime / 0.4F)
                        }

                        fractionTime > 0.6F -> {
                            lerp(1.2F, 1F, (fractionTime - 0.6F) / 0.4F)
                        }

                        else -> {
                            1.2F
                        }
                    }
                }
            }
        }
        // All particles are hidden before the caller is notified.
        theFraction = -1F
        onFinished()
    }
}
