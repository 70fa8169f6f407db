/*
 * Draws a game card's background from the package's background image, loaded with Coil, with the
 * package's background colour shown while loading, on error and when there is no URL. The public
 * entry point hands off to the split variant. That variant loads the same 480 image twice: a
 * fixed-height header strip and a body that fills the rest. Each strip gets its own
 * GameCardCropTransformation built from the card's aspect ratio and the header's share of its
 * height.
 */
package com.obledex.app.game.gamecardv2.ui

import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.drawable.CropType
import com.obledex.app.feature.cardstack.ui.LocalCardState

/**
 * Always renders the split header/body variant, passing the constraints through so it can derive
 * the header fraction and aspect ratio.
 */
@Composable
fun GameCardBackground(
    gamePackage: GamePackage,
    constraints: Constraints,
    modifier: Modifier = Modifier,
) {
    CoilGameCardBackground(
        gamePackage = gamePackage,
        constraints = constraints,
        modifier = modifier,
    )
}

@Composable
private fun ColorOnlyGameCardBackground(
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
) {
    // Fills the modifier's area with the theme background colour only; no image is requested.
    Spacer(modifier = modifier.background(LocalGameColors.current.background))
}

@Composable
fun DefaultGameCardBackground(
    gamePackage: GamePackage,
    constraints: Constraints,
    modifier: Modifier = Modifier,
) {
    val view = LocalContext.current
    val logger = LocalGameLogger.current

    // Keyed on gamePackage only, so the request is reused across recompositions until the package
    // changes. One ColorDrawable serves as placeholder, error and fallback.
    val request = remember(gamePackage) {
        val placeholderDrawable = ColorDrawable(gamePackage.backgroundColor)
        ImageRequest
            .Builder(view)
            .data(gamePackage.backgroundUrl(480))
            .placeholder(placeholderDrawable)
            .error(placeholderDrawable)
            .fallback(placeholderDrawable)
            .transformations(CropTransformation(CropType.TOP_CENTER, 0.85f))
            .build()
    }
    AsyncImage(
        model = request,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        alignment = Alignment.TopCenter,
        modifier = modifier,
    )
}

// Cache key suffix
private const val TransformationVersion = 5
/**
 * Bumping TransformationVersion changes every key built here, so cached entries under the old
 * suffix no longer match.
 */
internal fun String.cacheKey() = "transformed:$this:$TransformationVersion"

private val GameCardCrop = CropTransformation(CropType.TOP_CENTER, 0.5f)

/**
 * Uses the width-fit scale unless that leaves the height short, then the height-fit one. Example:
 * src 400x300 onto dst 200x200 gives 0.5, but 150 < 200, so the scale becomes 200/300 ≈ 0.667. The
 * translation comes before the scaling, so it is in source pixels: x = -|300 - 400|/2 = -50, and y
 * = -(srcWidth / aspectRatio) * split. A passed matrix is reset and returned.
 */
fun computeMatrix(
    aspectRatio: Float,
    srcWidth: Int,
    srcHeight: Int,
    dstWidth: Int,
    dstHeight: Int,
    split: Float,
    matrix: Matrix?,
): Matrix {
    // Calculate uniform scale to fill the dstWidth
    var scale = dstWidth / srcWidth.toFloat()

    // Ensure the scaled height covers dstHeight
    val scaledSrcHeight = srcHeight * scale
    if (scaledSrcHeight < dstHeight) {
        // Increase scale to cover the height
        scale = dstHeight / srcHeight.toFloat()
    }

    // Reuse the given matrix when there is one
    val result = matrix?.apply { reset() } ?: Matrix()
    val xOffset = srcWidth.toFloat() / aspectRatio
    result.postTranslate(-(kotlin.math.abs(dstWidth / scale - srcWidth) / 2.0f), -xOffset * split)
    result.postScale(scale, scale)
    return result
}

private val HeaderSplit = 40.dp

@Composable
fun CoilGameCardBackground(
    gamePackage: GamePackage,
    constraints: Constraints,
    modifier: Modifier = Modifier,
) {
    val logger = LocalGameLogger.current
    val cardState = LocalCardState.current

    val view = LocalContext.current
    val density = LocalDensity.current
    // Header height as a fraction of the card height: at density 2.5, 40dp is 100px, so a
    // maxHeight of 500 gives a split of 0.2.
    val split = (HeaderSplit.run { density.run { toPx() } } / constraints.maxHeight)
    val aspectRatio = constraints.maxWidth.toFloat() / constraints.maxHeight.toFloat()

    // Remembered on gamePackage alone, so both requests keep the split and aspectRatio captured
    // when the package was first shown, even if the constraints change later.
    val headerRequest = remember(gamePackage) {
        val placeholderDrawable = ColorDrawable(gamePackage.backgroundColor)
        ImageRequest
            .Builder(view)
            .data(gamePackage.backgroundUrl(480))
            .placeholder(placeholderDrawable)
            .error(placeholderDrawable)
            .fallback(placeholderDrawable)
            .transformations(
                GameCardCropTransformation(
                    aspectRatio = aspectRatio,
                    split = split,
                    header = true,
                ),
            )
            .build()
    }
    // Only header = false differs from the header request, so both strips are cut from one source
    // image.
    val bodyRequest = remember(gamePackage) {
        val placeholderDrawable = ColorDrawable(gamePackage.backgroundColor)
        ImageRequest
            .Builder(view)
            .data(gamePackage.backgroundUrl(480))
            .placeholder(placeholderDrawable)
            .error(placeholderDrawable)
            .fallback(placeholderDrawable)
            .transformations(
                GameCardCropTransformation(
                    aspectRatio = aspectRatio,
                    split = split,
                    header = false,
                ),
            )
            .build()
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // FillBounds stretches the transformed bitmap into exactly the HeaderSplit-high strip.
        AsyncImage(
            model = headerRequest,
            contentDescription = null,
            contentScale = ContentScale.FillBounds,
            modifier = Modifier
                .fillMaxWidth()
                .height(HeaderSplit),
        )
        // For a header-only card, the remaining height is a plain colour fill, so the body image
        // is never composed.
        if (cardState.headerOnly) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(LocalGameColors.current.background),
            )
        } else {
            AsyncImage(
                model = bodyRequest,
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            )
        }
    }
}
