package com.obledex.app.feature.cardstack.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/**
 * A [Card] is a generic container that draws the [LocalCardShadow] behind its content. The content
 * is clipped to a rounded shape with [cardCornerRadius].
 *
 * @param modifier the modifier to apply to the card
 * @param content the content to display in the card
 */
@Composable
fun Card(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {}
) {
    val shadow = LocalCardShadow.current
    Box(modifier) {
        // FillBounds stretches the painter to full width and shadow.height, ignoring its aspect
        // ratio.
        Image(
            painter = shadow.painter,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(shadow.height),
            contentScale = ContentScale.FillBounds
        )
        // Declared after the shadow image so it draws on top of it. The clip comes after the
        // padding and fillMaxSize, so the rounded corners fit the padded content area rather than
        // the whole card.
        Box(
            Modifier
                .padding(
                    // Overlaps the shadow padding by one dp
                    top = shadow.paddingTop - 1.dp,
                )
                .fillMaxSize()
                .clip(RoundedCornerShape(CardCornerRadius))
        ) {
            // Anything the content draws outside the rounded shape is cut off.
            content()
        }
    }
}
