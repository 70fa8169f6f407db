/*
 * Resolves plural strings inside composables, reading resources through the local configuration so
 * the text recomposes when the configuration changes.
 */
package com.obledex.app.compose.ui

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

@Composable
private fun resources(): Resources {
    // Reload resources if configuration changes
    LocalConfiguration.current
    return LocalContext.current.resources
}

@Composable
fun quantityStringResource(id: Int, quantity: Int, vararg formatArgs: Any): String {
    // The quantity picks the plural form, and formatArgs fill the chosen string's placeholders.
    return resources().getQuantityString(id, quantity, *formatArgs)
}
