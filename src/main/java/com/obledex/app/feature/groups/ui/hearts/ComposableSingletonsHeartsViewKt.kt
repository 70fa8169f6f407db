/*
 * Keeps one composable lambda, run inside a lazy list item scope, that draws an EloDivider;
 * because it is a val on an object, every read returns the same instance.
 */
package com.obledex.app.feature.groups.ui.hearts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.EloDivider

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsHeartsViewKt {
    // Divider item shown in the hearts list
    internal val `lambda$-1297533792`: @Composable LazyItemScope.() -> Unit = {
        EloDivider()
    }
}
