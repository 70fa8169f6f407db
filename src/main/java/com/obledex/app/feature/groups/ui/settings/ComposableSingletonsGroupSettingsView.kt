/*
 * Defines stored composable lambdas for the group settings list: three section headers, an icon
 * for the delete-group row, and a notification adapter. Each header is a full-width ListDivider
 * with 20 dp of vertical padding, and its text comes from the groups feature's own string
 * resources. The icon uses the shared assets R that is imported here.
 */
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
import com.obledex.app.ui.assets.R

/**
 * Forwards the event and its callback unchanged to Notification, so when the callback runs is
 * decided entirely there.
 */
internal val notificationContent:
    @Composable (GroupSettingsViewModel.Event, () -> Unit) -> Unit =
    { event, onEventShown: () -> Unit ->
        Notification(event, onEventShown)
    }

/**
 * R is fully qualified with the feature package because the imported R refers to the shared
 * assets, which only the drawable lookups use.
 */
internal val miscSectionHeader: @Composable LazyItemScope.() -> Unit =
    {
        ListDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 20.dp),
            text = stringResource(id = com.obledex.app.feature.groups.R.string.group_settings_misc),
        )
    }

internal val chatAndVisibilitySectionHeader: @Composable LazyItemScope.() -> Unit =
    {
        ListDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 20.dp),
            text = stringResource(id = com.obledex.app.feature.groups.R.string.group_settings_chat_and_visibility),
        )
    }

/**
 * Drawn at 28 dp with the content color. The RowScope receiver restricts it to Row content.
 */
internal val deleteGroupIcon: @Composable RowScope.() -> Unit =
    {
        Icon(
            painter = painterResource(id = R.drawable.icon_delete),
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = EloTheme.colors.contentColor,
        )
    }

/**
 * This matches the other two headers except for the string resource, so any change to spacing or
 * width has to be repeated in all three.
 */
internal val invitationAndPublicationSectionHeader: @Composable LazyItemScope.() -> Unit =
    {
        ListDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 20.dp),
            text = stringResource(id = com.obledex.app.feature.groups.R.string.group_settings_invitation_and_publication),
        )
    }
