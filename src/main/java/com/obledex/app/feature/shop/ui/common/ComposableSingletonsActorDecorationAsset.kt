/*
 * Defines composable lambdas as top-level values, so each is a single shared instance. The
 * String-parameter ones draw one icon or tournament image filling its slot; the BoxScope ones lay
 * a translucent layer over a Box or place a loading indicator in it.
 */
package com.obledex.app.feature.shop.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.ui.assets.AssetUris
import com.obledex.app.ui.assets.R

/**
 * Color.Unspecified keeps the drawable's own colors instead of recoloring it, and a null
 * contentDescription marks the icon decorative for accessibility.
 */
internal val gemIcon: @Composable (String) -> Unit = {
  Icon(
    painter = painterResource(R.drawable.icon_gem),
    contentDescription = null,
    modifier = Modifier.fillMaxSize(),
    tint = Color.Unspecified,
  )
}

/**
 * Each daily image loads through AssetUris from its asset path and fills whatever size the caller
 * gives.
 */
internal val daily5Image: @Composable (String) -> Unit = {
  EloImage(
    AssetUris.create("tournament/daily5.webp"),
    Modifier.fillMaxSize(),
  )
}

internal val daily2Image: @Composable (String) -> Unit = {
  EloImage(
    AssetUris.create("tournament/daily2.webp"),
    Modifier.fillMaxSize(),
  )
}

internal val daily1Image: @Composable (String) -> Unit = {
  EloImage(
    AssetUris.create("tournament/daily1.webp"),
    Modifier.fillMaxSize(),
  )
}

internal val daily0Image: @Composable (String) -> Unit = {
  EloImage(
    AssetUris.create("tournament/daily0.webp"),
    Modifier.fillMaxSize(),
  )
}

/**
 * With no tint set, Icon tints the drawable with the surrounding default content color.
 */
internal val favoriteIcon: @Composable (String) -> Unit = {
  Icon(
    painter = painterResource(R.drawable.icon_favorite_filled),
    contentDescription = null,
    modifier = Modifier.fillMaxSize(),
  )
}

/**
 * The background draws a filled circle in the online color behind the check glyph, which is tinted
 * in the base color.
 */
internal val checkIcon: @Composable (String) -> Unit = {
  Icon(
    painter = painterResource(R.drawable.icon_check),
    contentDescription = null,
    modifier = Modifier
        .fillMaxSize()
        .background(color = EloTheme.colors.onlineColor, shape = CircleShape),
    tint = EloTheme.colors.baseColor,
  )
}

/**
 * matchParentSize sizes the Spacer to the Box after its other children are measured, so it never
 * changes the Box size; alpha 0.3f gives 30% opacity.
 */
internal val spacerBackground: @Composable BoxScope.() -> Unit = {
  Spacer(
    modifier = Modifier
        .matchParentSize()
        .background(EloTheme.colors.neutralLightColor.copy(alpha = 0.3f))
  )
}

internal val shadeOverlayA: @Composable BoxScope.() -> Unit = {
  Spacer(
    modifier = Modifier
        .matchParentSize()
        .background(EloTheme.colors.neutralLightColor.copy(alpha = 0.3f))
  )
}

internal val shadeOverlayB: @Composable BoxScope.() -> Unit = {
  Spacer(
    modifier = Modifier
        .matchParentSize()
        .background(EloTheme.colors.neutralLightColor.copy(alpha = 0.3f))
  )
}

/**
 * Pins the indicator to the top center instead of Box's default top-start corner.
 */
internal val loadingIndicator: @Composable BoxScope.() -> Unit = {
  LoadingIndicator(modifier = Modifier.align(Alignment.TopCenter))
}
