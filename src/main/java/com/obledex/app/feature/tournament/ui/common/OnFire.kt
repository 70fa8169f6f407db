/*
 * Animates a looping flame by showing five drawable frames in turn, one every 150 ms. A
 * produceState coroutine drives the loop, and it runs only while the composable is in composition.
 * Each frame is cropped to fill the modifier's bounds.
 */
package com.obledex.app.feature.tournament.ui.common

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun OnFire(
    modifier: Modifier = Modifier,
) {
    // Starts on frame 0, so the first swap after the delay shows frame 1.
    val res by produceState(initialValue = OnFireFrames[0]) {
        // Random start offset so several flames don't animate in sync
        delay(Random.nextInt(300).toDuration(DurationUnit.MILLISECONDS))
        // Starts at 1 because frame 0 is already on screen.
        var current = 1
        while (isActive) {
            delay(150.toDuration(DurationUnit.MILLISECONDS))
            value = OnFireFrames[current]
            // Wraps with modulo, so with five frames the order runs 1, 2, 3, 4, 0, 1 and so on.
            current = (current + 1) % OnFireFrames.size
        }
    }
    Image(
        modifier = modifier,
        painter = painterResource(res),
        contentDescription = null,
        contentScale = ContentScale.Crop,
    )
}

/**
 * The list order is the playback order, and it must not be empty because index 0 is read first.
 */
private val OnFireFrames = listOf(
    com.obledex.app.feature.events.R.drawable.onfire1,
    com.obledex.app.feature.events.R.drawable.onfire2,
    com.obledex.app.feature.events.R.drawable.onfire3,
    com.obledex.app.feature.events.R.drawable.onfire4,
    com.obledex.app.feature.events.R.drawable.onfire5,
)
