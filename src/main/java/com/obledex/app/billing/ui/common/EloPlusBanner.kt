/*
 * Draws a promotional banner whose background gradient, slogan and corner image are each picked at
 * random, with a badge pinned to the top-right corner. Each random pick is wrapped in remember, so
 * it is made once when the banner enters composition and is kept across recompositions. A Box
 * layers the content: the slogan in the center, the image at the bottom-left and the badge at the
 * top-right.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.R
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloPlusBadge
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.AssetUris

import kotlin.random.Random

@Composable
fun EloPlusBanner(
    modifier: Modifier,
) {
    // nextInt(4) yields 0 to 3. The value 3 falls to the else branch, which uses the theme colors
    // in a horizontal gradient instead of a fixed vertical one.
    val gradientVersion = remember { Random.nextInt(4) }
    val gradient = when (gradientVersion) {
        0 -> Brush.verticalGradient(listOf(Color(0xFFADFF9F), Color(0xFF117588)))
        1 -> Brush.verticalGradient(listOf(Color(0xFF7ECDFF), Color(0xFF6738B2)))
        2 -> Brush.verticalGradient(listOf(Color(0xFFBD27FF), Color(0xFFFF89FA)))
        else -> Brush.horizontalGradient(listOf(EloTheme.colors.primaryColor, EloTheme.colors.secondaryColor))
    }
    // nextInt(6) yields 0 to 5, so adding 1 gives 1 to 6. For example, 0 becomes 1 and selects
    // elobanner1.webp.
    val bannerVersion = remember { Random.nextInt(6) + 1 }
    // The array is read on every recomposition, but only the first pick is kept by the remember
    // below.
    val slogans = LocalContext.current.resources.getStringArray(R.array.elo_plus_banner_slogans)

    Box(
        modifier = modifier.background(gradient, shape = EloShapes.group),
        contentAlignment = Alignment.TopStart
    ) {
        // The slogan is remembered, so it stays the same across recompositions.
        // random() throws if the array is empty.
        Text(
            text = remember { slogans.random() },
            style = EloTheme.typography.subtitle2,
            color = EloTheme.colors.baseColor,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .align(Alignment.Center)
                .widthIn(max = 240.dp)
                .padding(vertical = 24.dp),
        )
        // The file name is built from bannerVersion, so the assets elobanner1 to elobanner6 must
        // exist under eloplusbanner.
        EloImage(
            data = AssetUris.create("eloplusbanner/elobanner$bannerVersion.webp"),
            modifier = Modifier.align(Alignment.BottomStart).size(width = 55.dp, height = 52.dp),
        )
        // The offset moves the badge 3dp right and 3dp up so that it overlaps the banner's
        // top-right corner.
        EloPlusBadge(
            Modifier.align(Alignment.TopEnd).offset(x = 3.dp, y = -3.dp))
    }
}
