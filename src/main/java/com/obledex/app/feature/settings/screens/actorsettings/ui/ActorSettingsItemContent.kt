package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.obledex.app.compose.ui.settings.SwitchItem as SettingsSwitchItem
import com.obledex.app.core.models.SwitchItem
import com.obledex.app.core.models.list.ButtonItem

// Renders a single settings list entry; unknown item types render nothing.
@Composable
private fun LazyItemScope.ActorSettingsItemContent(item: Any) = when (item) {
    is SwitchItem -> {
        // Keyed on the item and item.isChecked, so remember re-seeds state from item.isChecked
        // whenever either changes.
        val state = remember(item, item.isChecked) { mutableStateOf(item.isChecked) }
        // The switch handler writes this local state before calling item.onCheckedChange.
        SettingsSwitchItem(item.label.toString(), state.value, ActorSettingsItemSwitchChange(state, item))
    }
    is ButtonItem -> ButtonItem(item.label.toString(), ActorSettingsItemButtonAction(item), showProgressIndicator = item.isSpinning)
    else -> {}
}
