/*
 * Produces the content lambda for one lazy list item that shows a game package promo as a rounded
 * 16:9 tile with a centered video icon over it. Tapping the tile runs the handler that
 * explainVideoClick builds from the current context and the explain video value.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.gamepackage.GamePackagePromo
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.ui.assets.R

private fun manualCardItemContent(
    explainVideo: String?,
    gamePackage: GamePackage
): @Composable LazyItemScope.() -> Unit {
    return {
        // The context is read inside the returned lambda, since LocalContext.current only resolves
        // during composition.
        val context = LocalContext.current

        Box(
            Modifier.padding(
                start = 40.dp, end = 40.dp,
                top = 20.dp, bottom = 40.dp
            )
        ) {
            // Height follows width, so a 320dp-wide tile is 180dp tall; clipping comes before
            // clickable so the press indication stays inside the rounded corners.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(onClick = explainVideoClick(context, explainVideo))
                    .drawWithContent(drawContentOnly)
            ) {
                GamePackagePromo(
                    gamePackage = gamePackage,
                    modifier = Modifier.fillMaxSize()
                )
            }

            // Declared after the tile within the same Box, the icon is drawn above it; an
            // unspecified tint keeps the drawable's own colors.
            Icon(
                painter = painterResource(id = R.drawable.icon_youtube_color),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(60.dp),
                tint = Color.Unspecified
            )
        }
    }
}
