/*
 * Lays out a full-width row of equal-width clickable tabs whose selection lives in a
 * `MutableState` the caller owns. A click writes the tab's index into that state. Because
 * composition reads `tab.value`, changing it recomposes the row and moves the underline. A thin
 * separator goes between neighbouring tabs. If `tabCount` is 0 the row is empty, and if
 * `tab.value` is outside 0 until `tabCount`, no tab is underlined.
 */
package com.obledex.app.feature.shop.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTheme

@Composable
fun TabPageIndicator(
    tab: MutableState<Int>,
    tabCount: Int,
    content: @Composable (index: Int) -> Unit
) {
    // The fill has only its top corners rounded, so the underline looks like a tab lip sitting on
    // the bottom edge.
    val selectedModifier = Modifier
        .background(
            EloTheme.colors.contentColor,
            RoundedCornerShape(
                topStart = 4.dp,
                topEnd = 4.dp
            )
        )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = EloButtonDefaults.minHeightText),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (i in 0 until tabCount) {
            // The lambda is remembered per state object and index, so recompositions reuse the
            // same `onClick` instead of making a new one.
            val onClick = remember(tab, i) {
                {
                    tab.value = i
                }
            }
            // Weight splits whatever width the fixed 2dp separators leave evenly among the tabs.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onClick),
                contentAlignment = Alignment.Center
            ) {
                content(i)
                // This 100dp by 4dp strip is drawn after the content at the bottom centre. It
                // stays transparent unless this index is the selected one.
                Spacer(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .size(100.dp, 4.dp)
                        .then(if(tab.value == i) selectedModifier else Modifier)
                )
            }
            // Separators appear only between tabs. For example, `tabCount` = 3 places one after
            // index 0 and one after index 1.
            if (i < tabCount - 1) {
                Spacer(
                    modifier = Modifier
                        .size(2.dp, 18.dp)
                        .background(EloTheme.colors.neutralLightColor)
                )
            }
        }
    }
}
