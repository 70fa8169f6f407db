/*
 * Shows "Hello" centred on a full-size box, and after three seconds switches the text to "World"
 * through a crossfade.
 */
package com.obledex.app.ui.test

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.animation.Crossfade
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

@Composable
fun CrossfadeTest() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The produce block runs once in a coroutine scoped to this composition. If the composable
        // leaves within three seconds, the coroutine is cancelled and the text stays "Hello".
        val text by produceState(initialValue = "Hello") {
            delay(3.seconds)
            value = "World"
        }

        // Each text value becomes the crossfade target.
        Crossfade(targetState = text, contentAlignment = Alignment.Center) {
            Text(
                text = it,
                style = EloTheme.typography.body1,
                color = EloTheme.colors.contentColor
            )
        }
    }
}
