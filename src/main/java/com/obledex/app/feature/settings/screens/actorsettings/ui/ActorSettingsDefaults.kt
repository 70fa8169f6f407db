/*
 * Holds one fixed horizontal padding constant for actor settings UI items.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object ActorSettingsDefaults {
    val horizontalItemPadding: Dp = 30.dp
}
