/*
 * Forces a game package update, then shows a confirmation snackbar.
 */
package com.obledex.app.application

import com.obledex.app.core.components.snackbar.SnackbarManager
import org.koin.core.component.get

internal suspend fun EloDeveloperSettings.forceReloadGamePackages() {
    application.gamePackageManager.forceUpdate()
    get<SnackbarManager>().show("Game packages reloaded")
}
