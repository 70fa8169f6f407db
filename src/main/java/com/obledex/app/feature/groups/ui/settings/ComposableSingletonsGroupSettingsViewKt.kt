/*
 * Keeps fixed composable pieces of the group settings screen as shared lambda instances in one
 * object: a notification renderer, a delete icon for a row, and three section dividers for a lazy
 * list. Each reads only its parameters, the theme and string resources, so one instance serves
 * every use.
 */
@file:Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")

package com.obledex.app.feature.groups.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.feature.groups.R

internal object ComposableSingletonsGroupSettingsViewKt {
    /**
     * Passes the event and its clearing callback unchanged to Notification, which handles the
     * display and the clearing.
     */
    internal val lambda1: @Composable (notification: GroupSettingsViewModel.Event, onCleared: () -> Unit) -> Unit =
        @Composable { notification, onCleared ->
            Notification(notification, onCleared)
        }
    internal val lambda2: @Composable RowScope.() -> Unit =
        @Composable
        {
            // R is fully qualified here because this file imports the groups feature R for its
            // strings, while the drawable comes from the shared assets module.
            Icon(
                painterResource(com.obledex.app.ui.assets.R.drawable.icon_delete),
                null,
                Modifier.size(28.dp),
                EloTheme.colors.contentColor,
            )
        }
    /**
     * The three dividers differ only in their title string. Each spans the full width and has 20
     * dp of padding above and below.
     */
    internal val lambda3: @Composable LazyItemScope.() -> Unit =
        @Composable
        {
            ListDivider(
                Modifier.fillMaxWidth().padding(vertical = 20.dp),
                stringResource(R.string.group_settings_misc),
            )
        }
    internal val lambda4: @Composable LazyItemScope.() -> Unit =
        @Composable
        {
            ListDivider(
                Modifier.fillMaxWidth().padding(vertical = 20.dp),
                stringResource(R.string.group_settings_chat_and_visibility),
            )
        }
    internal val lambda5: @Composable LazyItemScope.() -> Unit =
        @Composable
        {
            ListDivider(
                Modifier.fillMaxWidth().padding(vertical = 20.dp),
                stringResource(R.string.group_settings_invitation_and_publication),
            )
        }
}
