/*
 * Renders a full-width row that crossfades between a plain collapsed look and a highlighted
 * expanded look, animating its size change. The caller owns the selected state. A click only
 * reports the wanted next state through onClick: true from the collapsed row and false from the
 * expanded one.
 */
package com.obledex.app.compose.ui.lists

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.selected

/**
 * Shape of the highlight that selected() draws behind the expanded row.
 */
private val SelectedShape = RoundedCornerShape(12.dp)

@Composable
fun ExpandableRowItem(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    selectedColor: Color = EloTheme.colors.primaryLightColor,
    onClick: ((expand: Boolean) -> Unit)? = null,
    content: @Composable RowScope.(selected: Boolean) -> Unit,
) {
    // Crossfade is keyed on selected, so each change fades between the two Row variants, while
    // animateContentSize smooths any height difference.
    Crossfade(
        targetState = selected,
        label = "Expanded",
        modifier = modifier.animateContentSize(),
    ) { expanded ->
        if (expanded) {
            // The 6dp outer padding insets the highlight from the row edges, and the inner padding
            // adds 9dp horizontally and 6dp vertically. This gives 15dp and 12dp in total, the
            // same as the collapsed row, so content does not shift.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (onClick == null) Modifier
                        else Modifier.clickableNoIndication { onClick(false) }
                    )
                    .padding(6.dp)
                    .selected(
                        selected = expanded,
                        color = selectedColor,
                        shape = SelectedShape,
                    )
                    .padding(horizontal = 9.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = { content(true) },
            )
        } else {
            // With a null onClick no click modifier is added, so the row ignores taps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (onClick == null) Modifier
                        else Modifier.clickableNoIndication { onClick(true) }
                    )
                    .padding(horizontal = 15.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = { content(false) },
            )
        }
    }
}
