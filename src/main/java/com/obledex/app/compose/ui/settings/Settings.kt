/*
 * Settings-menu rows built on one shared clickable row layout. Link, radio and switch items pass a
 * label and a trailing control to the labelled AbstractSettingsItem. That overload puts the label
 * before the control and hands both to the base row, which handles width, minimum height, dimming
 * and click handling. SliderItem builds its own column instead, so it shares only the horizontal
 * padding and the dimming rule. Tapping the row and tapping the trailing control both call the
 * same callback.
 */
package com.obledex.app.compose.ui.settings

import androidx.annotation.StringRes
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.ui.assets.R

/**
 * Navigation link with an icon arrow.
 *
 * Used for actions in a settings menu.
 */
@Composable
fun LinkItem(
    label: CharSequence,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    busy: Boolean = false
) {
    // The row and the chevron button both call onClick, so a tap anywhere on the item triggers the
    // link.
    AbstractSettingsItem(
        label, onClick, modifier
    ) {
        // The crossfade box is fixed at 24dp, so swapping the chevron for the smaller 18dp spinner
        // does not change the row's layout.
        Crossfade(
            modifier = Modifier
                .size(24.dp),
            targetState = busy,
            label = "LinkItem"
        ) {
            Box(contentAlignment = Alignment.Center) {
                // Here it is the crossfade's target state, meaning busy. When true, the spinner
                // replaces the chevron button.
                if (it) {
                    LoadingIndicator(
                        size = 18.dp,
                        strokeWidth = 2.dp
                    )
                } else {
                    EloIconButton(
                        painter = painterResource(R.drawable.icon_chevron_right),
                        background = Color.Unspecified,
                        onClick = onClick,
                        size = 24.dp,
                        iconSize = 24.dp,
                        tint = EloTheme.colors.contentColor
                    )
                }
            }
        }
    }
}

/**
 * Radio button item.
 *
 * @param resId The string resource of the radio button label.
 * @param selected Whether the radio button is selected.
 * @param onClick Radio button callback.
 * @param modifier Modifier to apply to this layout node.
 */
@Composable
fun RadioButtonItem(
    @StringRes resId: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Resolves the string resource and delegates, so both overloads render the same way.
    RadioButtonItem(
        label = stringResource(resId),
        selected = selected,
        onClick = onClick,
        modifier = modifier
    )
}

/**
 * Draws the label with a trailing radio button. A row tap and a button tap both call onClick, and
 * neither passes the selection state, so the caller decides what selecting means.
 */
@Composable
fun RadioButtonItem(
    label: CharSequence,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    AbstractSettingsItem(
        label = label,
        onClick = onClick,
        modifier = modifier
    ) {
        // The disabled colour is the unselected colour at 30% alpha. No enabled flag is passed, so
        // the button uses RadioButton's default enabled state.
        RadioButton(
            selected = selected,
            onClick = onClick,
            colors = RadioButtonDefaults.colors(
                selectedColor = EloTheme.colors.primaryColor,
                unselectedColor = EloTheme.colors.neutralDarkColor,
                disabledColor = EloTheme.colors.neutralDarkColor.copy(alpha = 0.3f)
            )
        )
    }
}

/**
 * Toggleable switch, used in settings menus.
 *
 * @param label The switch label.
 * @param checked Whether the item is checked or not.
 * @param onClick Click callback.
 * @param modifier Modifier to apply to this layout node.
 * @param enabled Controls the enabled state for the switch and the container.
 */
@Composable
fun SwitchItem(
    label: CharSequence,
    checked: Boolean,
    onClick: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // A row tap calls onClick with the negated current value. For example, with checked = false,
    // tapping the label calls onClick(true), which is the same value the switch itself reports.
    AbstractSettingsItem(
        label = label,
        onClick = { onClick(!checked) },
        modifier = modifier,
        enabled = enabled
    ) {
        // onCheckedChange passes the switch's new state straight through. The displayed state
        // changes only when the caller passes a new checked value.
        Switch(
            checked = checked,
            onCheckedChange = onClick,
            colors = SwitchDefaults.colors(
                checkedThumbColor = EloTheme.colors.primaryColor,
                uncheckedThumbColor = EloTheme.colors.neutralLightColor,
                uncheckedTrackColor = EloTheme.colors.neutralDarkColor,
                disabledCheckedThumbColor = EloTheme.colors.primaryColor,
                disabledUncheckedThumbColor = EloTheme.colors.neutralLightColor,
                disabledUncheckedTrackColor = EloTheme.colors.neutralDarkColor
            ),
            enabled = enabled
        )
    }
}

/**
 * Stacks a label above a full-width slider rather than using AbstractSettingsItem, so the row has
 * no click handler of its own. With no valueRange given, the value stays in the Slider default of
 * 0f to 1f.
 */
@Composable
fun SliderItem(
    label: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // When disabled, the whole column is dimmed to 50% alpha, matching the dimming rule of the row
    // items.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(if (!enabled) Modifier.alpha(0.5f) else Modifier)
            .padding(
                horizontal = SettingsDefaults.horizontalItemPadding,
                vertical = 15.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = EloTheme.colors.contentColor,
            overflow = TextOverflow.Ellipsis,
            style = EloTheme.typography.body2
        )
        Slider(
            modifier = Modifier.fillMaxWidth(),
            value = value,
            onValueChange = onValueChange,
            enabled = enabled,
            colors = SliderDefaults.colors(
                thumbColor = EloTheme.colors.primaryColor,
                disabledThumbColor = EloTheme.colors.neutralLightColor,
                activeTrackColor = EloTheme.colors.primaryColor,
                disabledActiveTrackColor = EloTheme.colors.neutralColor
            )
        )
    }
}

/**
 * Base row for every settings item. It fills the width and is at least 48dp tall. It is dimmed
 * when not enabled and clickable only while clickEnabled is true; clickEnabled defaults to enabled
 * but can be set separately.
 */
@Composable
fun AbstractSettingsItem(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    clickEnabled: Boolean = enabled,
    content: @Composable RowScope.() -> Unit
) {
    // In the modifier chain, clickable comes before padding, so the clickable area includes the
    // horizontal padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 48.dp)
            .then(if (!enabled) Modifier.alpha(0.5f) else Modifier)
            .clickable(
                enabled = clickEnabled,
                onClick = onClick
            )
            .padding(horizontal = SettingsDefaults.horizontalItemPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()
    }
}

/**
 * Puts a label before the trailing action. Click handling follows enabled, because this overload
 * does not expose clickEnabled.
 */
@Composable
fun AbstractSettingsItem(
    label: CharSequence,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    action: @Composable RowScope.() -> Unit
) {
    AbstractSettingsItem(
        modifier = modifier,
        enabled = enabled,
        onClick = onClick
    ) {
        // Only String and AnnotatedString labels are drawn. Any other CharSequence subtype matches
        // neither branch, so the row shows no label text.
        when (label) {
            is String -> {
                // weight(1f) lets the label take all the leftover width. This pushes the action to
                // the end edge, and long labels are ellipsized instead of squeezing the action.
                Text(
                    modifier = Modifier.weight(1f),
                    text = label,
                    color = EloTheme.colors.contentColor,
                    overflow = TextOverflow.Ellipsis,
                    style = EloTheme.typography.body2
                )
            }

            is AnnotatedString -> {
                Text(
                    modifier = Modifier.weight(1f),
                    text = label,
                    color = EloTheme.colors.contentColor,
                    overflow = TextOverflow.Ellipsis,
                    style = EloTheme.typography.body2
                )
            }
        }

        // The action is laid out after the label, so it always sits at the row's end.
        action()
    }
}
