package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.compose.ui.settings.RadioButtonItem
import com.obledex.app.core.Settings.OnlineUsersOption
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

/**
 * Needs a RowScope receiver for Modifier.weight and Modifier.align below.
 */
@Composable
private fun RowScope.vacationItemContent(
    serverUserStatus: MutableState<UserStatus?>,
    user: User,
    colors: EloColors,
    onEvent: (ActorSettingsEvent) -> Unit,
    typography: EloTypography
) {
    // weight(1f) lets the text take the leftover width, keeping the switch at the row's end.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.weight(1f)
    ) {
        Text(
            text = stringResource(id = R.string.settings_vacation_headline),
            style = typography.body2
        )

        Text(
            text = stringResource(id = R.string.settings_vacation_benefit_1),
            style = typography.caption,
            color = colors.neutralDarkColor,
        )

        Text(
            text = stringResource(id = R.string.settings_vacation_benefit_2),
            style = typography.caption,
            color = colors.neutralDarkColor
        )

        Text(
            text = stringResource(id = R.string.settings_vacation_benefit_3),
            style = typography.caption,
            color = colors.neutralDarkColor
        )

        Text(
            text = stringResource(id = R.string.settings_vacation_benefit_4),
            style = typography.caption,
            color = colors.neutralDarkColor
        )
    }

    // Checked only for Vacation, so any other non-null status shows as off. Switching on replaces
    // it with Vacation; switching off sends null rather than a previous status. Local state is set
    // before the event so the switch flips at once.
    Switch(
        checked = serverUserStatus.value == UserStatus.Vacation,
        onCheckedChange = {
            val status = if (it) UserStatus.Vacation else null
            serverUserStatus.value = status
            onEvent(ActorSettingsEvent.UpdateUserStatus(status))
        },
        modifier = Modifier.align(Alignment.Top),
        enabled = user.premium,
        colors = SwitchDefaults.colors(
            checkedThumbColor = colors.primaryColor,
            uncheckedThumbColor = colors.neutralLightColor,
            uncheckedTrackColor = colors.neutralDarkColor,
        )
    )
}

/**
 * Adds four items to the enclosing lazy list. Their keys must not clash with keys used elsewhere
 * in that list.
 */
private fun LazyListScope.onlineUsersOptionSection(
    onlineUsersOption: MutableState<OnlineUsersOption>,
    onEvent: (ActorSettingsEvent) -> Unit
) {
    item(key = "online_users_option_section") {
        onlineUsersOptionSectionTitle()
    }
    // Selecting writes local state first so the radio updates immediately. Re-selecting the
    // current option still sends an event, since there is no guard.
    item(key = "online_users_option_all_players") {
        RadioButtonItem(
            textResourceId = R.string.settings_online_users_option_all_players,
            selected = onlineUsersOption.value == OnlineUsersOption.AllPlayers,
            onSelect = {
                onlineUsersOption.value = OnlineUsersOption.AllPlayers
                onEvent(ActorSettingsEvent.UpdateOnlineUsersOption(OnlineUsersOption.AllPlayers))
            }
        )
    }
    item(key = "online_users_option_friends_only") {
        RadioButtonItem(
            textResourceId = R.string.settings_online_users_option_friends_only,
            selected = onlineUsersOption.value == OnlineUsersOption.FriendsOnly,
            onSelect = {
                onlineUsersOption.value = OnlineUsersOption.FriendsOnly
                onEvent(ActorSettingsEvent.UpdateOnlineUsersOption(OnlineUsersOption.FriendsOnly))
            }
        )
    }
    item(key = "online_users_option_none") {
        RadioButtonItem(
            textResourceId = R.string.settings_online_users_option_none,
            selected = onlineUsersOption.value == OnlineUsersOption.None,
            onSelect = {
                onlineUsersOption.value = OnlineUsersOption.None
                onEvent(ActorSettingsEvent.UpdateOnlineUsersOption(OnlineUsersOption.None))
            }
        )
    }
}
