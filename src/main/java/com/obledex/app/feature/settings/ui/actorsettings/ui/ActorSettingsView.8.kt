package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloIcon
import com.obledex.app.compose.ui.EloIconSize
import com.obledex.app.compose.ui.EloIcons
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.settings.AbstractSettingsItem
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
private fun ButtonItem(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    spinning: Boolean = false,
) {
    // Horizontal padding uses the shared settings value so the button lines up with other settings
    // items.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                vertical = 15.dp,
                horizontal = ActorSettingsDefaults.horizontalItemPadding,
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        EloButton(
            text = label,
            onClick = onClick,
            spinning = spinning,
        )
    }
}

/**
 * Vacation toggle row; its switch reads the shared userStatus state, and changes go out through
 * onEvent.
 */
@Composable
private fun VacationItem(
    actor: User,
    userStatus: MutableState<UserStatus>,
    modifier: Modifier = Modifier,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors

    // Non-premium users see the item disabled together with a button leading to Elo Plus
    AbstractSettingsItem(
        onPlusClick = remember(onEvent) {
            { onEvent(ActorSettingsEvent.EloPlusClicked) }
        },
        showPlusButton = !actor.premium,
        isEnabled = actor.premium,
        modifier = modifier,
    ) {
        // Non-premium content is drawn at half opacity to match the disabled state passed to
        // AbstractSettingsItem and the switch.
        Column(modifier = Modifier
            .fillMaxWidth()
            .alpha(if (actor.premium) 1f else 0.5f)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                EloIcon(
                    icon = EloIcons.VacationRelax,
                    size = EloIconSize.Large,
                    color = colors.onSurface,
                )
                Spacer(Modifier.width(4.dp))
                // The weight gives the texts all width left after the icon and switch, keeping the
                // switch at the row's end even with long text.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Activate the vacation",
                        style = typography.bodyMedium1,
                        color = colors.onSurface,
                        fontWeight = FontWeight.Medium,
                    )
                    Text(
                        text = "Set yourself into vacation to prevent your elo from degrading",
                        style = typography.bodySmall1,
                        color = colors.onSurfaceVariant,
                    )
                }
                // The checked state comes only from userStatus, and a toggle only sends an event,
                // so the switch stays put until userStatus is updated to or from OnVacation.
                Switch(
                    checked = userStatus.value == UserStatus.OnVacation,
                    onCheckedChange = { onEvent(ActorSettingsEvent.VacationStatusChanged(it)) },
                    enabled = actor.premium,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = colors.surface,
                        checkedBorderColor = colors.primary,
                        checkedTrackColor = colors.primary,
                        checkedIconColor = colors.primary,
                        uncheckedThumbColor = colors.outline,
                        uncheckedBorderColor = colors.outlineVariant,
                        uncheckedTrackColor = colors.surfaceVariant,
                        uncheckedIconColor = colors.surfaceVariant,
                    )
                )
            }
        }
    }
}
