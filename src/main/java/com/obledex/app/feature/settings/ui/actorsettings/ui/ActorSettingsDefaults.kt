/*
 * Holds a fixed 30 dp horizontal item padding for the actor settings screen.
 */
package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.ui.unit.dp

internal object ActorSettingsDefaults {
    val horizontalItemPadding = 30.dp
}
