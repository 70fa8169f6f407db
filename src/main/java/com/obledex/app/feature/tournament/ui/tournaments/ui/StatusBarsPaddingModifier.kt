/*
 * Supplies a composable helper that adds top padding equal to the status bar height, read from
 * Accompanist's window insets.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

internal object StatusBarsPaddingModifier  {

    // Pads the top of the modifier by the status bar insets
    @Composable
    operator fun invoke(modifier: Modifier): Modifier {
        val insets = LocalWindowInsets.current
        // Only the top side is padded, and the other sides get zero. The padding is chained after
        // whatever the passed modifier already holds.
        return modifier.padding(rememberInsetsPaddingValues(insets = insets.statusBars, applyTop = true))
    }
}
