/*
 * Empty-state layouts that stack a full-width image, at a 2:1 aspect ratio, above a headline and
 * an optional subline drawn by ListHeaderView. The two EmptyStateView overloads differ only in the
 * image source and vertical arrangement: one draws a ready Painter, the other loads arbitrary data
 * through EloImage. DefaultErrorState fills the data-driven overload with the generic error
 * strings and the no-internet image.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.ui.foundation.R

/**
 * Overload for a Painter the caller already holds; the image is drawn with no loading step.
 */
@Composable
fun EmptyStateView(
    headline: String,
    subline: String?,
    painter: Painter,
    modifier: Modifier = Modifier,
    headlineColor: Color = EloTheme.colors.contentColor,
    sublineColor: Color = EloTheme.colors.neutralDarkColor,
) {
    Column(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f),
        )
        ListHeaderView(
            headline = headline,
            subline = subline,
            headlineColor = headlineColor,
            sublineColor = sublineColor,
        )
    }
}

@Composable
fun EmptyStateView(
    headline: String,
    subline: String?,
    uri: Any,
    modifier: Modifier = Modifier,
    headlineColor: Color = EloTheme.colors.contentColor,
    sublineColor: Color = EloTheme.colors.neutralDarkColor,
) {
    Column(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // The uri value is typed Any and passed unchanged to EloImage as its data; the request
        // builder adds CropTransformation.CENTER_CROP, and ContentScale.Fit scales the result
        // inside the 2:1 box.
        EloImage(
            data = uri,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f),
            contentDescription = null,
            contentScale = ContentScale.Fit,
            requestBuilder = { transformations(CropTransformation.CENTER_CROP) }
        )
        ListHeaderView(
            headline = headline,
            subline = subline,
            headlineColor = headlineColor,
            sublineColor = sublineColor,
        )
    }
}

@Composable
fun DefaultErrorState(
    modifier: Modifier = Modifier
) {
    // Both strings are resolved during composition, so they follow the current locale.
    val headline = stringResource(R.string.dialog_title_error)
    val subline = stringResource(R.string.dialog_generic_error_message)
    EmptyStateView(
        headline = headline,
        subline = subline,
        uri = EloEmptyStateUris.noInternet,
        modifier = modifier
    )
}
