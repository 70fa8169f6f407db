/*
 * Draws one lazy-list item for a loaded account-edit state, handing the state's actor user,
 * profile picture file and default avatar URL to ActorAvatar along with the event callback.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState

internal class LoadedAvatarItem(
    private val state: AccountEditState.Loaded,
    private val onEvent: (AccountEditEvent) -> Unit
) {
    /**
     * Declared on LazyItemScope, so it can only run inside a lazy list item block, where
     * fillParentMaxWidth stretches the avatar to the list's full width.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        ActorAvatar(
            actorUser = state.actorUser,
            profilePictureFile = state.profilePictureFile,
            defaultAvatarUrl = state.defaultAvatarUrl,
            onEvent = onEvent,
            modifier = Modifier
                .fillParentMaxWidth()
                .padding(top = 15.dp)
        )
    }
}
