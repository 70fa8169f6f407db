/*
 * Two composables draw a game icon clipped to a shape, which defaults to EloShapes.game. The first
 * clips any caller content inside a centred Box. The second builds a Coil ImageRequest for a URL
 * and hands it to EloImage, falling back to a bundled placeholder asset when the URL is null. When
 * unclippedContent is given, only the image is clipped, and that content is laid over it without
 * clipping, anchored top-start.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import coil.request.ImageRequest
import com.obledex.app.ui.assets.R

@Composable
fun GameIcon(
    modifier: Modifier = Modifier,
    shape: Shape = EloShapes.game,
    content: @Composable BoxScope.() -> Unit
) {
    Box(
        modifier = modifier.clip(shape),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

@Composable
fun GameIcon(
    url: String?,
    modifier: Modifier = Modifier,
    shape: Shape = EloShapes.game,
    unclippedContent: (@Composable BoxScope.() -> Unit)? = null,
) {
    val context = LocalContext.current
    // The request is rebuilt only when url changes, so recompositions with the same URL reuse one
    // request object.
    val model = remember(url) {
        ImageRequest.Builder(context)
            .data(url ?: "file:///android_asset/placeholders/game_placeholder.webp")
            .crossfade(false)
            .placeholder(R.drawable.game_placeholder)
            .build()
    }

    if (unclippedContent != null) {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {
            EloImage(
                request = model,
                modifier = Modifier
                    .matchParentSize()
                    .clip(shape)
            )
            // Composed after the image so it draws on top, outside the clip applied to the image.
            unclippedContent()
        }
    } else {
        EloImage(
            request = model,
            modifier = modifier.clip(shape)
        )
    }
}
