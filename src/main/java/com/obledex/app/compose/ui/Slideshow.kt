package com.obledex.app.compose.ui

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import coil.compose.AsyncImage
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun Slideshow(
    urls: List<String>,
    modifier: Modifier = Modifier,
    initialValue: String? = urls.firstOrNull()
) {
    // Cycles through the urls, switching every three seconds
    val screenshot: String? by produceState(initialValue, urls, initialValue) {
        // A change to urls or initialValue restarts this block; a first url already shown is not
        // shown again. With no urls the state keeps initialValue, which is null by default.
        if (urls.isEmpty()) return@produceState
        var index = if (initialValue == urls[0]) 1 % urls.size else 0
        while (currentCoroutineContext().isActive) {
            // Each switch waits three seconds first. With three urls, the first shown at the start,
            // the shown index then runs 0, 1, 2, 0.
            delay(3.seconds)
            value = urls[index]
            index = (index + 1) % urls.size
        }
    }

    Crossfade(
        screenshot,
        modifier,
        animationSpec = tween(durationMillis = 750, easing = LinearEasing)
    ) { uri ->
        AsyncImage(
            model = uri,
            "avt",
        )
    }
}
