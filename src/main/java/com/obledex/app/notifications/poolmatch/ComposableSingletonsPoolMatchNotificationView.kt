/*
 * Holds a composable lambda, run inside an animated-visibility scope, that covers its whole area
 * with a black layer at 25% opacity and shows a white loading indicator on top of it.
 */
package com.obledex.app.notifications.poolmatch

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.obledex.app.compose.ui.LoadingIndicator

internal val `lambda-1`: @Composable AnimatedVisibilityScope.() -> Unit = { 
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.25f))
        ) {
            // Aligned inside the full-size Box, so the indicator sits in the middle of the dimmed
            // layer.
            LoadingIndicator(
                modifier = Modifier
                .align(Alignment.Center),
                color = Color.White
            )
        }
     }
