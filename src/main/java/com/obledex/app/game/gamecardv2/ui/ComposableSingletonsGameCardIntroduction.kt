/*
 * Holds one shared composable that draws the close button glyph for the game card introduction.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.ui.assets.R

internal object ComposableSingletonsGameCardIntroduction {
    /**
     * Modifier order matters: background comes before padding, so the white circle fills the full
     * 36dp and 9dp per side leaves an 18dp glyph. A null contentDescription keeps it silent to
     * accessibility services.
     */
    internal val lambdaCloseIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.icon_close),
            contentDescription = null,
            modifier = Modifier
                .size(36.dp)
                .background(Color.White, CircleShape)
                .padding(9.dp),
            tint = Color.Black
        )
    }
}
