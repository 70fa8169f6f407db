/*
 * Composable wrapper that emits Hearts directly, forwarding no arguments or state.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable

import com.obledex.app.feature.groups.ui.hearts.Hearts

@Composable
fun HeartsContent() {
    Hearts()
}
