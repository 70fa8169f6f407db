/*
 * Supplies one fixed list item that draws a full-width divider labelled with the medals string,
 * for use as an item inside a lazy list.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.feature.events.R

internal object ComposableSingletonsTournamentPricesKt {
    /**
     * A vertical padding of 6 dp puts 6 dp above and 6 dp below the divider, adding 12 dp of
     * height in total.
     */
    @JvmField
    var lambda582010363: @Composable (LazyItemScope.() -> Unit) = {
        ListDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            text = stringResource(id = R.string.tournament_medals)
        )
    }
}
