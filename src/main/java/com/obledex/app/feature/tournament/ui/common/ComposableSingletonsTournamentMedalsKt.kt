package com.obledex.app.feature.tournament.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter

/**
 * A single shared lambda that callers reuse instead of building a new one each time.
 */
object ComposableSingletonsTournamentMedalsKt {

    // Shows the painter filling the available space, or an empty spacer when there is none
    internal val painterOrSpacer: @Composable (Painter?) -> Unit = { painter ->
        if (painter == null) {
            // The spacer fills the same space, so layout stays the same with or without a painter.
            Spacer(Modifier.fillMaxSize())
        } else {
            Image(
                painter,
                null,
                Modifier.fillMaxSize(),
            )
        }
    }
}
