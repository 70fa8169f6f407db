/*
 * Shows a game package's promo banner, loaded with Coil, over a colored placeholder.
 * GamePackagePromo builds the banner URL and hands it to GamePackageImage. GamePackageImage sizes
 * the image request to its layout constraints and crossfades from the placeholder to the image
 * once loading succeeds.
 */
package com.obledex.app.compose.ui.gamepackage

import android.graphics.drawable.ColorDrawable
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.size.Size
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.gamepackage.GamePackage

@Composable
fun GamePackagePromo(
    gamePackage: GamePackage,
    modifier: Modifier = Modifier
) {
    // The URL is recomputed only when the package name changes, not when other fields of
    // gamePackage change.
    val url = remember(gamePackage.name) { gamePackage.localizedUrl("marketing/banner/promo", "png") }

    GamePackageImage(
        gamePackage = gamePackage,
        url = url,
        modifier = modifier
    )
}

@Composable
fun GamePackageImage(
    gamePackage: GamePackage,
    url: String,
    modifier: Modifier = Modifier,
    transformation: CropTransformation = CropTransformation.TOP_CENTER,
    withPlaceholderText: Boolean = true,
    additionalContent: (@Composable BoxWithConstraintsScope.() -> Unit)? = null
) {
    BoxWithConstraints(
        modifier = modifier,
        propagateMinConstraints = false
    ) {
        // Request the image at the available size, never smaller than 1x1
        val size = remember(constraints) {
            // For example, a layout measured with maxWidth 0 still requests a width of 1.
            Size(constraints.maxWidth.coerceAtLeast(1), constraints.maxHeight.coerceAtLeast(1))
        }
        // The same drawable serves as both placeholder and error image, so a failed load looks the
        // same as one still loading.
        val placeholderDrawable = remember(gamePackage) {
            ColorDrawable(gamePackage.backgroundColor)
        }
        val context = LocalContext.current
        // The request is rebuilt only when one of these keys changes; context is not a key.
        val request = remember(url, size, placeholderDrawable, transformation) {
            ImageRequest.Builder(context)
                .data(url)
                .size(size)
                .placeholder(placeholderDrawable)
                .error(placeholderDrawable)
                .transformations(transformation)
                .build()
        }
        val painter = rememberAsyncImagePainter(request)
        // Keying the crossfade on painter.state animates each state change, such as Loading to
        // Success.
        Crossfade(
            painter.state,
            modifier = Modifier.matchParentSize(), label = "GamePackageImageCrossfade",
        ) { state ->
            if (state is AsyncImagePainter.State.Success) {
                // FillBounds stretches the image to the box without keeping its aspect ratio.
                Image(
                    painter, contentDescription = null, modifier = Modifier
                        .fillMaxSize(), contentScale = ContentScale.FillBounds
                )
            } else {
                // This box covers every state other than Success, including errors.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Color(gamePackage.backgroundColor))
                ) {
                    if (withPlaceholderText) {
                        Text(
                            text = gamePackage.name,
                            modifier = Modifier.align(Alignment.Center),
                            color = Color(gamePackage.textColor).copy(alpha = .7f),
                            style = EloTheme.typography.button,
                        )
                    }
                }
            }
        }

        // This is called after the crossfade, so the extra content stacks above the image inside
        // the box.
        additionalContent?.invoke(this)
    }
}
