/*
 * Renders the group's creation date as a centred caption inside a lazy list item, with 15 dp side
 * padding and the theme's neutral colour.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.groups.R
import java.util.Date

@Composable
private fun LazyItemScope.CreatedDateItem(creationDate: Date) {
    // The date goes into the string resource as its epoch time in milliseconds (Date.time, a
    // Long), so the resource's format placeholder decides how that number is shown.
    val createdAt = stringResource(id = R.string.group_profile_created, creationDate.time)
    Text(
        createdAt,
        Modifier
            .padding(start = 15.dp, end = 15.dp)
            .fillMaxWidth(),
        color = EloTheme.colors.neutralColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.caption,
    )
}
