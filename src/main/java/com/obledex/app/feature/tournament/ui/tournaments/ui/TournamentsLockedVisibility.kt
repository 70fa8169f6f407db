/*
 * Draws an overlay on the loaded tournaments screen from its lock information and picks one of
 * three panels from it. The lock data becomes a number, and a crossfade switches between an unlock
 * prompt, a loading indicator and a locked panel, all on a gradient backdrop that handles taps for
 * the view.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.detectTap
import com.obledex.app.feature.tournament.ui.tournaments.viewmodel.TournamentsViewModel

@Composable
internal fun AnimatedVisibilityScope.TournamentsLockedVisibility(
    state: TournamentsViewModel.State,
    view: TournamentsView
) {
    // The state must be the Loaded variant, since the cast throws otherwise; a null lock returns
    // early and draws nothing.
    val locked = (state as TournamentsViewModel.State.Loaded).locked ?: return
    // 2: unlocking in progress, 1: can be unlocked, 0: locked
    val locked1 = when { locked.canBeUnlocked && locked.unlocking -> 2 else -> if (locked.canBeUnlocked) 1 else 0 }
    // Transparent at the top, fully base color from half height down, so the panels at the bottom
    // sit on a solid backdrop.
    val modifier = Modifier
        .fillMaxSize()
        .background(
            Brush.verticalGradient(
                0.0f to Color.Transparent,
                0.5f to EloTheme.colors.baseColor
            )
        )
    // The handler is remembered per view and is rebuilt only when a different view is passed.
    Box(modifier.detectTap(Unit, onTap = remember(view) { tapHandler(view) }), contentAlignment = Alignment.TopStart) {
        // The unlocking flag counts only when canBeUnlocked is true, so unlocking with
        // canBeUnlocked false gives 0 and shows the locked panel.
        Crossfade(locked1) { state1 ->
            when (state1) {
                1 -> {
                    // Bottom arrangement pins the unlock prompt to the bottom edge, centred
                    // horizontally.
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        TournamentsUnlock()
                    }
                }
                2 -> {
                    Loading()
                }
                else -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Same bottom-centred layout, with the lock data passed to the locked
                        // panel.
                        TournamentsLocked(
                            (state as TournamentsViewModel.State.Loaded).locked
                        )
                    }
                }
            }
        }
    }
}
