/*
 * Holds one shared spacing constant: a horizontal item padding of 30 dp.
 */
package com.obledex.app.compose.ui.settings

import androidx.compose.ui.unit.dp

object SettingsDefaults {
    val horizontalItemPadding = 30.dp
}
