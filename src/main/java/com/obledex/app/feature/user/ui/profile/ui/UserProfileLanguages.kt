/*
 * Draws a row of flag images for the given languages, loading each one asynchronously from the
 * language's flagUri. Flags follow the collection's iteration order, and the first one is
 * emphasized.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter

import com.obledex.app.core.business.language.model.Language

@Composable
fun UserProfileLanguages(languages: Collection<Language>, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
    ) {
        // For three languages, the first flag is 18dp at full opacity with 6dp start padding,
        // while the other two are 12dp at alpha 0.5 with 3dp padding. The Top alignment keeps the
        // smaller flags level with the top edge of the first.
        languages.forEachIndexed { index, language ->
            val size = if (index != 0) 12.dp else 18.dp
            val painter = rememberAsyncImagePainter(language.flagUri)
            // Padding comes before size, so the flag itself stays at the full size. Crop then
            // fills the rounded square.
            val itemModifier = Modifier
                .padding(
                    start = if (index != 0) 3.dp else 6.dp,
                )
                .size(size)
                .clip(RoundedCornerShape(2.dp))
                .alpha(alpha = if (index != 0) 0.5f else 1f)

            Image(
                painter = painter,
                contentDescription = null,
                modifier = itemModifier,
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop,
            )
        }
    }
}
