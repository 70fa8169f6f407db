package com.obledex.app.ui.main

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import org.koin.compose.koinInject

/**
 * Renders the current [SnackbarManagerImpl] snackbar.
 *
 * Each Snackbar is displayed and dismissed with a cross-fade transition.
 */
@Composable
fun SnackbarHost(
    modifier: Modifier = Modifier
) {
    // Snackbar manager implementation
    val impl = koinInject<SnackbarManagerImpl>()

    // Current Snackbar State
    val state by impl.state.collectAsState()

    // Current Snackbar host content
    Crossfade(targetState = state.current, modifier = modifier) { snackbar ->
        // No Snackbar to show, exit
        if (snackbar == null)
            // Returning with no content lets Crossfade fade the previous snackbar out to an empty
            // box.
            return@Crossfade

        // Wait for duration, then send delete snackbar event
        LaunchedEffect(key1 = snackbar.duration) {
            snackbar.duration.let {
                // Crossfade keeps this content for an equal snackbar queued next (data class
                // equality), so each equal head is timed and removed here in turn.
                var shown: Snackbar = snackbar
                while (true) {
                    // Leaving composition cancels this wait, so Shown is then not sent.
                    delay(it)
                    // Removing this snackbar makes the next queued one current, or null when the
                    // queue is empty.
                    impl.handleEvent(SnackbarManagerImpl.Event.Shown(shown))
                    // Events are reduced asynchronously: wait until the head has moved on.
                    shown = impl.state.first { state -> state.current !== shown }.current
                        ?.takeIf { next -> next == snackbar } ?: break
                }
            }
        }

        // Container
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .defaultMinSize(minHeight = 48.dp)
                .shadow(elevation = 10.dp, shape = Shape)
                .background(color = EloTheme.colors.contentColor, shape = Shape)
                .padding(horizontal = 16.dp, vertical = 6.dp)
        ) {
            // CenterStart keeps the text left-aligned and vertically centred within the 48 dp
            // minimum height.
            Text(
                modifier = Modifier
                    .align(Alignment.CenterStart),
                text = snackbar.text,
                color = EloTheme.colors.baseColor,
                style = EloTheme.typography.caption
            )
        }
    }
}

/**
 * Shadow and background share this shape so the shadow follows the rounded corners.
 */
private val Shape = RoundedCornerShape(6.dp)
