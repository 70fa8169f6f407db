/*
 * Draws an animated backdrop of five translucent circles whose scale and rotation loop forever.
 * Five keyframes specs, one per layer, describe ScaleRotate values over 21 to 25 seconds.
 * PlayerWobble pairs each spec with its own Animatable by list index and launches one coroutine
 * per layer that repeats that spec. On each frame the Canvas reads every layer's current value and
 * applies it around the center before drawing that layer's circle, and the layers drift out of
 * phase because their durations and delays differ.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform

import com.obledex.app.core.android.animation.Interpolators

import kotlin.math.PI

import kotlinx.coroutines.launch

/** Ease-in-ease-out easing backed by the shared interpolator. */
val EaseInEaseOut = Easing { Interpolators.EASE_IN_EASE_OUT.getInterpolation(it) }

// One looping keyframes spec per layer; each layer animates its own scale and rotation.

private val layer1Keyframes = keyframes<ScaleRotate> {
    // This is a 21 s loop that starts and ends at Identity, so each restart continues without a
    // visible jump.
    durationMillis = 21000
    // The easing given with a keyframe applies only to the segment that starts there, here 0 to
    // 0.167; later segments use the spec's default easing.
    ScaleRotate.Identity atFraction 0f with EaseInEaseOut
    ScaleRotate(1.4f, 0.9f, -60f) atFraction 0.167f
    ScaleRotate(1.6f, 1.1f, -90f) atFraction 0.374f
    ScaleRotate(1.3f, 1.0f, -130f) atFraction 0.535f
    ScaleRotate(1.0f, 0.95f, -160f) atFraction 0.767f
    // Between 0.767 and 0.778, about 231 ms of 21000, rotation moves from -160 to -110, which
    // shows as a quick snap back.
    ScaleRotate(1.0f, 0.95f, -110f) atFraction 0.778f
    ScaleRotate(1.25f, 0.9f, -60f) atFraction 0.902f
    ScaleRotate(1.0f, 1.0f, -120f) atFraction 0.95f
    ScaleRotate.Identity atFraction 1f
}

private val layer2Keyframes = keyframes<ScaleRotate> {
    durationMillis = 22000
    ScaleRotate.Identity atFraction 0f with LinearEasing
    ScaleRotate(1.4f, 0.8f, -30f) atFraction 0.125f
    // Rotation reaches -90 at 0.278, and by 0.285 the value is Identity again, a change of about
    // 154 ms.
    ScaleRotate(rotation = -90f) atFraction 0.278f
    ScaleRotate.Identity atFraction 0.285f
    ScaleRotate(1.6f, 1.2f, -60f) atFraction 0.431f
    ScaleRotate(1.6f, 1.1f, -100f) atFraction 0.52f
    ScaleRotate(1.5f, 1.05f, -130f) atFraction 0.61f
    ScaleRotate(1.45f, 0.8f, -180f) atFraction 0.711f
    ScaleRotate(1.3f, 0.96f, -230f) atFraction 0.804f
    ScaleRotate(1.15f, 1.0f, -290f) atFraction 0.895f
    ScaleRotate(rotation = -350f) atFraction 0.94f
    ScaleRotate.Identity atFraction 1f
}

private val layer3Keyframes = keyframes<ScaleRotate> {
    durationMillis = 23000
    ScaleRotate.Identity atFraction 0f with EaseInEaseOut
    ScaleRotate(1.7f, 1.1f, -80f) atFraction 0.134f
    ScaleRotate(1.6f, 1.05f, -110f) atFraction 0.242f
    ScaleRotate(1.3f, 0.9f, -170f) atFraction 0.39f
    ScaleRotate(1.5f, 0.95f, -230f) atFraction 0.504f
    ScaleRotate(1.3f, 1.0f, -270f) atFraction 0.609f
    ScaleRotate(1.05f, 1.2f, -320f) atFraction 0.762f
    ScaleRotate(1.3f, 1.1f, -370f) atFraction 0.889f
    ScaleRotate(1.15f, 1.15f, -410f) atFraction 0.949f
    ScaleRotate(rotation = -430f) atFraction 0.98f
    ScaleRotate.Identity atFraction 1f
}

private val layer4Keyframes = keyframes<ScaleRotate> {
    durationMillis = 25000
    // This layer starts a quarter turn back, at -90 degrees.
    ScaleRotate(rotation = -Math.toDegrees(PI / 2).toFloat()) atFraction 0f with EaseInEaseOut
    ScaleRotate(1.7f, 1.1f, -130f) atFraction 0.136f
    ScaleRotate(1.6f, 1.0f, -170f) atFraction 0.273f
    ScaleRotate(1.5f, 0.9f, -230f) atFraction 0.384f
    ScaleRotate(1.25f, 0.8f, -300f) atFraction 0.503f
    ScaleRotate(1.35f, 0.9f, -340f) atFraction 0.609f
    ScaleRotate(1.05f, 1.05f, -400f) atFraction 0.763f
    ScaleRotate(1.3f, 1.05f, -460f) atFraction 0.889f
    ScaleRotate(1.15f, 0.95f, -490f) atFraction 0.949f
    ScaleRotate(rotation = -520f) atFraction 0.97f
    ScaleRotate.Identity atFraction 1f
}

private val layer5Keyframes = keyframes<ScaleRotate> {
    // The 800 ms delay shifts this layer's keyframes relative to layer 4, which has the same 25 s
    // duration.
    delayMillis = 800
    durationMillis = 25000
    ScaleRotate(rotation = -Math.toDegrees(PI).toFloat()) atFraction 0f with EaseInEaseOut
    ScaleRotate(1.7f, 0.98f, -220f) atFraction 0.136f
    ScaleRotate(1.3f, 1.0f, -260f) atFraction 0.273f
    ScaleRotate(rotation = -320f) atFraction 0.384f
    ScaleRotate(1.25f, 1.0f, -390f) atFraction 0.503f
    ScaleRotate(1.35f, 1.0f, -430f) atFraction 0.609f
    ScaleRotate(1.05f, 1.0f, -490f) atFraction 0.763f
    ScaleRotate(1.3f, 1.1f, -550f) atFraction 0.889f
    ScaleRotate(1.15f, 1.0f, -680f) atFraction 0.949f
    ScaleRotate(rotation = -710f) atFraction 0.985f
    ScaleRotate.Identity atFraction 1f
}

/**
 * Entry i drives layers[i] in PlayerWobble, so this list needs at least as many entries as the
 * five Animatables created there.
 */
private val layerKeyframes = listOf(
    layer1Keyframes,
    layer2Keyframes,
    layer3Keyframes,
    layer4Keyframes,
    layer5Keyframes,
)

/**
 * Idle swirl behind a player avatar: five translucent circles in [color] (25% alpha) that
 * rotate and scale independently, each looping its own keyframes.
 */
@Composable
fun PlayerWobble(color: Color, modifier: Modifier) {
    // remember keeps the same Animatables across recompositions, so their progress is not reset.
    val layers = remember { List(5) { Animatable(ScaleRotate.Identity, ScaleRotate.VectorConverter) } }
    // With Unit as the key, the loops start once when the composable enters composition and are
    // cancelled when it leaves. A change of color does not restart them.
    LaunchedEffect(Unit) {
        layers.forEachIndexed { i, layer ->
            launch {
                // infiniteRepeatable never finishes, so this call stays suspended until the
                // effect's scope is cancelled.
                layer.animateTo(ScaleRotate.Identity, infiniteRepeatable(layerKeyframes[i]))
            }
        }
    }
    Canvas(modifier = modifier) {
        // The base radius is a quarter of the smaller side. For example, a 200 by 120 canvas gives
        // 30 px.
        val radius = size.minDimension * 0.25f
        layers.forEach { layer ->
            val params = layer.value
            // Rotation and scale both pivot on the canvas center.
            withTransform({
                rotate(params.rotation, pivot = center)
                // Scaling after rotating stretches the circle along the rotated axes, so the
                // resulting ellipse turns with the rotation.
                scale(params.sx, params.sy, pivot = center)
            }) {
                drawCircle(color = color, radius = radius, alpha = 0.25f)
            }
        }
    }
}
