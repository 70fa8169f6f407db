/*
 * Draws a decorative gift box icon pinned to the top end corner of the surrounding box, shifted
 * 10dp right and 10dp up so it overhangs that corner, sized 40dp and tilted 10 degrees.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.feature.shop.R

/**
 * The lambda captures no outside state, so one shared instance serves every composition; the null
 * content description keeps the icon out of accessibility announcements, and Color.Unspecified
 * draws the drawable in its own colors.
 */
public object `ComposableSingletons$JewelsGiftKt` {
    /**
     * Tilted gift box icon in the top end corner of the product card.
     */
    internal val `lambda$364680035`: @Composable BoxScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.giftbox),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 10.dp, y = (-10).dp)
                .size(40.dp)
                .rotate(10.0f),
            tint = Color.Unspecified
        )
    }
}
