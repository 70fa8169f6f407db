/*
 * Builds the header for the locked section as lazy list item content: a headline and then a
 * caption line, both read from string resources, stacked top to bottom in a column.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.gamestart.R

internal val lockedSectionHeader: @Composable LazyItemScope.() -> Unit = {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Headline(
            text = stringResource(id = R.string.locked_headline),
            modifier = Modifier.padding(
                vertical = 3.dp,
            ),
        )

        // fillMaxWidth is needed for TextAlign.Center to take effect, because a wrap-content Text
        // has no spare width to centre within, even though the column aligns children to Start.
        // The 20 dp horizontal padding keeps wrapped lines away from the edges.
        Text(
            text = stringResource(id = R.string.locked_subline),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            color = EloTheme.colors.neutralDarkColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.caption,
        )
    }
}
