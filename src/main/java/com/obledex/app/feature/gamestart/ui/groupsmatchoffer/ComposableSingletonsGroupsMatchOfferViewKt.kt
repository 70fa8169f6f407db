/*
 * Provides one shared composable lambda that, as a lazy-list item, draws a full-width divider
 * labelled "Deine Räume" with 6 dp of vertical padding.
 */
package com.obledex.app.feature.gamestart.ui.groupsmatchoffer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.ListDivider

internal object ComposableSingletonsGroupsMatchOfferViewKt {
    /**
     * Stored as a val on an object, so every caller gets the same lambda instance. Its
     * LazyItemScope receiver means it can only be called from inside a lazy list item.
     */
    val lambda1: @Composable LazyItemScope.() -> Unit = {
        ListDivider(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            "Deine Räume",
        )
    }
}
