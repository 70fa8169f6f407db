/*
 * Shows a row with a plus badge, a switch and a supporter badge that choose between two tiers,
 * where true in the shared MutableState means supporter. Tapping either badge or flipping the
 * switch first writes the new value into that state and then reports it through onCheckedChange,
 * so the caller's state and its callback stay in step. EloBadge highlights a label only when its
 * side is the current choice.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.ui.common.rememberTextWithIcons
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.ui.foundation.R

@Composable
fun SupporterSwitch(
    checked: MutableState<Boolean>,
    modifier: Modifier = Modifier,
    onCheckedChange: (Boolean) -> Unit,
) {
    val secondaryColor = EloTheme.colors.secondaryColor
    val warningColor = EloTheme.colors.warningColor2
    // The track alphas differ (0.3 when checked, 0.5 when unchecked), so the switch position shows
    // in color as well as in the thumb.
    val switchColors = SwitchDefaults.colors(
        checkedThumbColor = warningColor,
        checkedTrackColor = warningColor,
        checkedTrackAlpha = 0.3f,
        uncheckedThumbColor = secondaryColor,
        uncheckedTrackColor = secondaryColor,
        uncheckedTrackAlpha = 0.5f,
    )
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keyed on both the state and the callback, so the lambda is rebuilt only when either
        // changes. A tap sets false even when it is already false, and onCheckedChange(false)
        // still fires.
        val onPlusGesture: () -> Unit = remember(checked, onCheckedChange) { {
            checked.value = false
            onCheckedChange(false)
        } }
        // Highlighted only while checked is false, the reverse of the supporter badge.
        EloBadge(
            plus = true,
            enabled = !checked.value,
            modifier = Modifier.clickableNoIndication { onPlusGesture() },
        )
        // The switch only reports the value the user asked for. Writing it back into checked is
        // what moves the thumb on the next recomposition.
        val onCheckChange: (Boolean) -> Unit = remember(checked, onCheckedChange) { { isChecked ->
            checked.value = isChecked
            onCheckedChange(isChecked)
        } }
        Switch(
            checked = checked.value,
            onCheckedChange = onCheckChange,
            colors = switchColors,
        )
        // Mirrors the plus gesture and always reports true.
        val onSupporterGesture: () -> Unit = remember(checked, onCheckedChange) { {
            checked.value = true
            onCheckedChange(true)
        } }
        EloBadge(
            plus = false,
            enabled = checked.value,
            modifier = Modifier.clickableNoIndication { onSupporterGesture() },
        )
    }
}

@Composable
private fun EloBadge(
    plus: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // The plus flag picks which label resource is used. The result is split into the annotated
    // text and the inline content that Text needs to draw its icons.
    val (badgeTitle, inlineContent) = rememberTextWithIcons(stringResource(
        if (plus) R.string.elo_plus_label else R.string.elo_supporter_label
    ))
    // Both branches use the same shape, padding and style, and only the colors change, so the
    // badge keeps its size when it toggles. The clickable modifier is applied in both branches, so
    // a badge that is not highlighted can still be tapped.
    if (enabled) {
        Text(
            modifier = modifier
                .background(color = EloTheme.colors.premiumColor1, shape = TitleShape)
                .padding(horizontal = 15.dp, vertical = 4.dp),
            text = badgeTitle,
            color = EloTheme.colors.premiumContentColor,
            style = EloTheme.typography.subtitle2,
            inlineContent = inlineContent,
        )
    } else {
        Text(
            modifier = modifier
                .background(color = EloTheme.colors.neutralLightColor, shape = TitleShape)
                .padding(horizontal = 15.dp, vertical = 4.dp),
            text = badgeTitle,
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle2,
            inlineContent = inlineContent,
        )
    }
}
