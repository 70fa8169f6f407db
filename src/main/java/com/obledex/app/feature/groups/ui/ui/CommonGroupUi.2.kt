package com.obledex.app.feature.groups.ui.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.ui.assets.R

/**
 * Shared invite-button label. The icon has no content description because the text beside it
 * already names the action, and the 4dp start padding separates the icon from the text.
 */
val commonGroupInviteButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(R.drawable.icon_person_add),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Text(
        text = stringResource(com.obledex.app.feature.groups.R.string.group_invitation_invite),
        modifier = Modifier.padding(start = 4.dp),
    )
}
