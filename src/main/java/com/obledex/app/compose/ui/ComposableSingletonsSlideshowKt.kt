package com.obledex.app.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier

import com.obledex.app.core.android.assets.EloEmptyStateUris

// Slideshow page showing the image at the given url, or the empty-state image.
internal object ComposableSingletonsSlideshowKt {
    /**
     * Only a null url falls back to the empty-state image; an empty string is passed through
     * unchanged.
     */
    internal val lambda1451256075: @Composable (imageUrl: String?) -> Unit = { imageUrl ->
        EloImage(
            data = imageUrl ?: EloEmptyStateUris.empty,
            modifier = Modifier.fillMaxSize()
        )
    }
}
