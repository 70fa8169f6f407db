/*
 * Draws a puzzle trophy image in Compose. The first overload shows the stock trophy image through
 * EloImage unless a game package is given; with a package, it hands off to the second overload.
 * That overload loads the trophy PNG from the package's client assets with Coil at the measured
 * size, crossfades between load states, and falls back to the stock image if the load fails. A
 * null trophy gets the filled puzzle icon instead.
 */
@file:JvmName("PuzzleTrophiesKt")

package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.size.Size
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.feature.tournament.domain.models.Trophy

@Composable
fun PuzzleTrophy(
    trophy: Trophy,
    modifier: Modifier = Modifier,
    gamePackage: GamePackage? = null
) {
    // Without a package there is no asset source, so the stock trophy URI is used directly.
    if (gamePackage == null) {
        EloImage(
            data = TournamentUris.trophy(trophy),
            modifier = modifier,
        )
    } else {
        PuzzleTrophy(trophy, gamePackage, modifier)
    }
}

@Composable
fun PuzzleTrophy(
    trophy: Trophy?,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier
) {
    if (trophy != null) {
        BoxWithConstraints(modifier) {
            val fileName = TournamentUris.trophyName(trophy) + ".png"
            val width = constraints.maxWidth
            val height = constraints.maxHeight

            // A zero width or height gives no usable target size, so nothing is drawn in that
            // measure pass.
            if (width <= 0 || height <= 0) return@BoxWithConstraints

            // Decoding at the box's maximum pixel size (for example 96 by 96) keeps the bitmap no
            // larger than the space it fills.
            val px = Size(width, height)
            val context = LocalContext.current

            // Keyed on package, file name and measured size, so a resize, trophy or package change
            // requests a new bitmap.
            val request = remember(gamePackage, fileName, px) {
                ImageRequest.Builder(context)
                    .data(gamePackage.url("assets/client/$fileName"))
                    .size(px)
                    .build()
            }

            val painter = rememberAsyncImagePainter(request)

            // Each painter state change fades over 150 ms. Loading and Empty show an empty Spacer,
            // so the box keeps its size while the image loads.
            Crossfade(
                targetState = painter.state,
                animationSpec = tween(150)
            ) { state ->
                when (state) {
                    is AsyncImagePainter.State.Success -> {
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize()
                        )
                    }

                    is AsyncImagePainter.State.Error -> {
                        // A failed package load falls back to the same stock trophy that the
                        // no-package overload shows.
                        EloImage(
                            data = TournamentUris.trophy(trophy),
                            modifier = Modifier.fillMaxSize(),
                        )
                    }

                    else -> {
                        // Loading / Empty placeholder
                        Spacer(Modifier.fillMaxSize())
                    }
                }
            }
        }
    } else {
        // A null trophy has no file name to request, so the filled puzzle icon stands in.
        EloImage(R.drawable.icon_puzzle_filled, modifier)
    }
}
