/*
 * Fills its width with an empty state saying that group chat is disabled, held in the middle of
 * the free space, with a 50dp rounded surface as the column's last child below it.
 */
package com.obledex.app.feature.groups.ui.chat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.feature.groups.R

@Composable
internal fun GroupChatDisabled(
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // This spacer and the one below split the leftover height equally, so the empty state sits
        // midway between the top and the surface. The split depends on the height the caller's
        // modifier gives the column.
        Spacer(modifier = Modifier.weight(1f))
        // The headline and subline come from string resources, so they follow the app's locale.
        // The image comes from a shared URI constant.
        EmptyStateView(
            headline = stringResource(R.string.group_chat_disabled_headline),
            subline = stringResource(R.string.group_chat_disabled_subline),
            uri = EloEmptyStateUris.chatCard,
        )
        Spacer(modifier = Modifier.weight(1f))
        // fillMaxWidth spans the full column width, because the column itself fills its width. The
        // surface has a fixed 50dp height and 10dp corners.
        EloSurface(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            shape = RoundedCornerShape(10.dp),
        ) {
        }
    }
}
