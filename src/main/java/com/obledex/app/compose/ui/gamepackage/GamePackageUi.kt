/*
 * Renders a game package's artwork through EloImage in three forms: a background with a solid
 * color placeholder, an icon that falls back to a placeholder drawable, and a stripe. Each passes
 * EloImage a request block that sets transformations, placeholder and error images. The stripe
 * crossfades between a plain colored box while the package is null and the cropped stripe image.
 */
package com.obledex.app.compose.ui.gamepackage

import android.graphics.drawable.ColorDrawable
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.ui.assets.R

@Composable
fun GamePackageBackground(
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
    url: String? = gamePackage.backgroundUrl,
    cropTransformation: CropTransformation = CropTransformation.CENTER_CROP,
) {
    EloImage(
        data = url,
        modifier = modifier,
        requestBuilder = {
            transformations(cropTransformation)
            placeholder(ColorDrawable(gamePackage.backgroundColor))
        },
    )
}

@Composable
fun GamePackageIcon(
    gamePackage: GamePackage,
    modifier: Modifier,
) {
    EloImage(
        data = gamePackage.iconUrl,
        modifier = modifier,
        contentScale = ContentScale.Crop,
        requestBuilder = {
            placeholder(R.drawable.game_placeholder)
            error(R.drawable.game_placeholder)
        },
    )
}

@Composable
fun GamePackageStripe(
    gamePackage: GamePackage?,
    modifier: Modifier = Modifier,
    placeholder: Color = EloTheme.colors.baseColor,
    cropTransformation: CropTransformation = CropTransformation.CENTER_CROP,
    stripeUrl: String? = gamePackage?.stripeUrl,
) {
    // The animation is keyed on the whole package, so switching packages, or going from null to
    // loaded, fades between contents.
    Crossfade(
        targetState = gamePackage,
        modifier = modifier,
    ) {
        when (it) {
            // No game package yet: show a plain colored area
            null -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(placeholder),
                )
            }

            else -> {
                // Keyed on the package, so one drawable is built per package and serves as both
                // placeholder and error.
                val background = remember(it) {
                    ColorDrawable(it.backgroundColor)
                }
                // When stripeUrl matches the current package's, each crossfading package uses its
                // own stripe. An override wins unless null; for example, null against "x" falls
                // back to it.stripeUrl.
                EloImage(
                    data = if (stripeUrl == gamePackage?.stripeUrl) it.stripeUrl else stripeUrl ?: it.stripeUrl,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    requestBuilder = {
                        transformations(cropTransformation)
                        placeholder(background)
                        error(background)
                    },
                )
            }
        }
    }
}
