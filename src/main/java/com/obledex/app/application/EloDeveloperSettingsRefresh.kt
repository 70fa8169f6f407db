/*
 * Refreshes the match manager, then confirms with a snackbar; a thrown refresh skips the snackbar.
 */
package com.obledex.app.application

import com.obledex.app.core.components.snackbar.SnackbarManager
import org.koin.core.component.get

internal suspend fun EloDeveloperSettings.refreshMatches() {
	application.matchManager.refresh()
	get<SnackbarManager>().show("matches refreshed")
}
