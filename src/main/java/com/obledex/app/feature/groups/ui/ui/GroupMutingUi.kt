/*
 * Lets the user pick a group muting level from an icon button that opens a dropdown of three
 * levels and reports the chosen one to the caller. A remembered boolean decides whether the menu
 * is shown, and the `iconRes` mapping gives the same drawable to the button and to each menu item.
 */
package com.obledex.app.feature.groups.ui.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenu
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.domain.models.GroupMuting
import com.obledex.app.ui.assets.R

/**
 * Forever and UntilEndOfDay get their own icons; every other value, including None, falls through
 * to the plain notification icon.
 */
@get:DrawableRes
val GroupMuting.iconRes: Int
    get() = when (this) {
        GroupMuting.Forever -> R.drawable.icon_notification_off
        GroupMuting.UntilEndOfDay -> R.drawable.icon_notification_pause
        else -> R.drawable.icon_notification
    }

@Composable
fun GroupMutingIcon(
    actorUser: User,
    muting: GroupMuting,
    onClick: (GroupMuting) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Whether the menu is open; `remember` keeps it only across recompositions, so it starts
    // closed whenever the composable enters composition.
    var state by remember { mutableStateOf(false) }
    // Tapping toggles the menu, and Color.Unspecified draws the drawable in its own colors instead
    // of tinting it.
    EloIconButton(
        painter = painterResource(muting.iconRes),
        tint = Color.Unspecified,
        onClick = { state = !state },
        modifier = modifier,
    )
    if (state) {
        // Choosing an item closes the menu before passing the level on, so it closes even if the
        // caller keeps the same muting; dismissing it closes it without calling `onClick`.
        GroupMutingPopup(
            actorUser = actorUser,
            onClick = { state = false ; onClick(it) },
            onDismissRequest = { state = false },
        )

    }
}

@Composable
private fun GroupMutingPopup(
    actorUser: User,
    onClick: (GroupMuting) -> Unit,
    onDismissRequest: (() -> Unit)? = null,
) {
    DropdownMenu(
        onDismissRequest = onDismissRequest,
    ) {
        // Items always appear in this fixed order, and the current level is not marked.
        GroupMutingPopupItem(actorUser, GroupMuting.Forever, onClick)
        GroupMutingPopupItem(actorUser, GroupMuting.UntilEndOfDay, onClick)
        GroupMutingPopupItem(actorUser, GroupMuting.None, onClick)
    }
}

@Composable
private fun GroupMutingPopupItem(
    actorUser: User,
    muting: GroupMuting,
    onClick: (GroupMuting) -> Unit,
) {
    // Each item's lambda captures its own level.
    DropdownMenuItem(onClick = { onClick(muting) }) {
        Icon(
            painter = painterResource(muting.iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = LocalContentColor.current,
        )
        // The label resource is formatted with the actor's nickname as its argument.
        Text(
            text = stringResource(
                when (muting) {
                    GroupMuting.Forever -> com.obledex.app.feature.groups.R.string.group_muting_forever
                    GroupMuting.UntilEndOfDay -> com.obledex.app.feature.groups.R.string.group_muting_until_end_of_day
                    else -> com.obledex.app.feature.groups.R.string.group_muting_none
                },
                actorUser.nickname,
            ),
            modifier = Modifier.padding(start = 12.dp),
            style = EloTheme.typography.body1,
        )
    }
}
