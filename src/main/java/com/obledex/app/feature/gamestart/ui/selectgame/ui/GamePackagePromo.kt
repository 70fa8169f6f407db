/*
 * Shows a game package's promotional banner, with a colored name card standing in until the image
 * loads. GamePackagePromo picks a banner path from the package's language, asks the package for
 * its URL and passes it to GamePackageImage. GamePackageImage sizes the Coil request to its own
 * constraints, uses the package background color as both placeholder and error drawable, and
 * crossfades to the image once loading succeeds. Callers can layer extra content on top.
 */
package com.obledex.app.feature.gamestart.ui.selectgame.ui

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

import coil.compose.ImagePainter
import coil.compose.rememberImagePainter
import coil.size.PixelSize

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.gamepackage.GamePackage

@Composable
fun GamePackagePromo(gamePackage: GamePackage, modifier: Modifier = Modifier) {
    // Keyed on the name alone, so a change in language with an unchanged name keeps the old path.
    val path = remember(gamePackage.name) {
        // A name equal to the English name gets the default banner; otherwise the language is
        // appended, so language "de" gives promo_de.png.
        if (gamePackage.name == gamePackage.enName) {
            "marketing/banner/promo.png"
        } else {
            "marketing/banner/promo_${gamePackage.language}.png"
        }
    }
    val imageUrl = gamePackage.url(path, 480)
    GamePackageImage(gamePackage, imageUrl, modifier)
}

@Composable
fun GamePackageImage(
    gamePackage: GamePackage,
    url: String,
    modifier: Modifier = Modifier,
    transformation: CropTransformation = CropTransformation.TOP_CENTER,
    additionalContent: (@Composable BoxWithConstraintsScope.() -> Unit)? = null
) {
    BoxWithConstraints(modifier = modifier) {
        // Requests the image at the box's maximum pixel size, so the crop runs on the laid-out
        // dimensions.
        val size = constraints.run { PixelSize(maxWidth, maxHeight) }
        val placeholder = ColorDrawable(gamePackage.backgroundColor)
        val painter = rememberImagePainter(data = url) {
            size(size)
            transformations(transformation)
            placeholder(placeholder)
            error(placeholder)
        }
        // Loading and error both map to false, so the name card shows until a load succeeds.
        Crossfade(
            targetState = painter.state is ImagePainter.State.Success
        ) { success ->
            if (success) {
                Image(
                    modifier = Modifier.fillMaxSize(),
                    painter = painter,
                    contentDescription = null
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Color(gamePackage.backgroundColor))) {
                    Text(
                        text = gamePackage.name,
                        modifier = Modifier.align(Alignment.Center),
                        color = Color(gamePackage.textColor).copy(alpha = 0.7f),
                        style = EloTheme.typography.button
                    )
                }
            }
        }
        // Drawn after the crossfade, so this content sits above the image or card.
        additionalContent?.invoke(this)
    }
}
