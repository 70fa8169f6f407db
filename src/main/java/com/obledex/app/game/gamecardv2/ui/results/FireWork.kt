/*
 * Draws three Lottie firework animations that share one composition, each placed at a random spot
 * near the center of the box and started one after another. Each copy fills three-quarters of the
 * box width at a fixed aspect ratio. Its position is picked once for each box size, and it starts
 * playing after its delay once animate is true.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.obledex.app.core.utils.lerp

import kotlinx.coroutines.delay

import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Composable
internal fun BoxWithConstraintsScope.FireWork(
    animate: Boolean,
) {
    val composition =
        rememberLottieComposition(LottieCompositionSpec.Asset("animations/gamecard/firework.json"))

    repeat(3) { index ->
        val starX = 0.5f
        val starY = 0.5f
        val size = maxWidth * 0.75f
        // Height matching the aspectRatio modifier below; for example, a 300dp width gives about
        // 260.5dp.
        val sizeY = size / 1.1514195f

        // Centered position, randomly shifted by up to a quarter of the box in each direction
        val offset = remember(maxWidth, maxHeight) {
            // Keyed on the box size, so the random shift is only drawn again when the box resizes,
            // not on every recomposition.
            DpOffset(
                x = maxWidth * starX - size * 0.5f + maxWidth * 0.25f * lerp(
                    -1f, 1f, Random.nextFloat()
                ),
                y = maxHeight * starY - sizeY * 0.5f + maxHeight * 0.25f * lerp(
                    -1f, 1f, Random.nextFloat()
                )
            )
        }
        val isPlaying by produceState(initialValue = false, animate) {
            // While animate is false no delay is started, so this copy does not begin playing.
            if (!animate) return@produceState
            // Staggers the start times: index 0 waits 500 ms, index 1 waits 1500 ms and index 2
            // waits 2500 ms.
            delay(
                (index * 1000).toDuration(DurationUnit.MILLISECONDS) +
                    500.toDuration(DurationUnit.MILLISECONDS)
            )
            value = true
        }

        // The modifiers size this view to size by sizeY, so the offset above centers it relative
        // to the top-left anchor.
        LottieAnimation(
            composition = composition.value,
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth(0.75f)
                .aspectRatio(1.1514195f)
                .offset(x = offset.x, y = offset.y),
            isPlaying = isPlaying,
            speed = 1.25f
        )
    }
}
