/*
 * Replaces the actor's avatar with one randomly picked default URL, then shows a confirmation
 * snackbar.
 */
package com.obledex.app.application

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.components.snackbar.SnackbarManager
import kotlin.collections.random
import org.koin.core.component.get

suspend fun deleteProfilePictureAction(
    debugComponent: EloDeveloperSettings,
) {
    // random() throws NoSuchElementException on an empty URL list, so neither the update nor the
    // snackbar would happen.
    debugComponent.get<ActorManager>()
        .update(
            mapOf("avatarURL" to DefaultAvatarUrls.urls.random()),
        )
    debugComponent.get<SnackbarManager>().show("Profile picture deleted")
}
