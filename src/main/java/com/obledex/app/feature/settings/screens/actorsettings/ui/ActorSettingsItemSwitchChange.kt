/*
 * Builds a switch handler that stores the new checked value in state, then passes it to
 * item.onCheckedChange.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.obledex.app.core.models.SwitchItem

@Composable
internal fun ActorSettingsItemSwitchChange(
    state: MutableState<Boolean>,
    item: SwitchItem,
): (Boolean) -> Unit = {
    state.value = it
    item.onCheckedChange(it)
}
