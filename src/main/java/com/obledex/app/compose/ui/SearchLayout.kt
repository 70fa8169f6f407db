/*
 * Stacks a header above content in a horizontally centered column, with the caller's modifier
 * applied only to that column.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SearchLayout(
    modifier: Modifier = Modifier,
    header: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        header()
        // Built from a fresh Modifier, so the 15 dp gap stays fixed whatever modifier the caller
        // passes.
        Spacer(modifier = Modifier.height(15.dp))
        content()
    }
}
