/*
 * Clears all of the actor's game bookmarks by writing an empty list, then confirms with a
 * snackbar.
 */
package com.obledex.app.application

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.components.snackbar.SnackbarManager
import kotlin.collections.emptyList
import org.koin.core.component.get

suspend fun resetBookmarksAction(
    debugComponent: EloDeveloperSettings,
) {
    debugComponent.get<ActorManager>().updateGameBookmarks(emptyList<GameBookmark>())
        // The snackbar appears only after the update call returns.
        debugComponent.get<SnackbarManager>().show("Bookmarks resetted")
}
