/*
 * Makes a switch-change callback. It stores the new value in checked, then passes the value to the
 * item's onCheckedChange, then passes the item to onClicked, in that order.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.MutableState
import com.obledex.app.core.models.SwitchItem

internal fun switchChangeHandler(
    checked: MutableState<Boolean>,
    item: SwitchItem,
): (Boolean) -> Unit = {
    checked.value = it
    item.onCheckedChange.invoke(it)
    item.onClicked.invoke(item)
}
