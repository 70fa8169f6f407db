package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.EloDivider

/**
 * One shared instance of the divider lambda, reused wherever the list draws it.
 */
internal object ComposableSingletonsGameProfilePlayWithKt {
    // Divider shown as a lazy list item in the game profile "play with" list.
    internal val lambda_1216481366: @Composable LazyItemScope.() -> Unit = {
        EloDivider()
    }
}
