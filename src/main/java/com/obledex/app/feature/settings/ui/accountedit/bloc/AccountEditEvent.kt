/*
 * Defines the closed set of events for account editing: field edits that carry their new value,
 * actions without payload such as save, logout and deletion, and a state-update event.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

import com.obledex.app.compose.ui.imageupload.PictureOption
import com.obledex.app.core.bloc.UpdateStateEvent

sealed interface AccountEditEvent {
    /**
     * Wraps a suspend callback from the current AccountEditState to a nullable replacement, and
     * also implements UpdateStateEvent over that same state type.
     */
    data class UpdateState(
        override val callback: suspend (AccountEditState) -> AccountEditState?,
    ) : AccountEditEvent,
        UpdateStateEvent<AccountEditState>

    data class UsernameChanged(val username: String) : AccountEditEvent

    data class EmailChanged(val email: String) : AccountEditEvent

    data class PasswordChanged(val password: String) : AccountEditEvent

    data class EditProfilePicture(val option: PictureOption) : AccountEditEvent

    data object SavedWithMailChanged : AccountEditEvent

    data object Save : AccountEditEvent

    data object ResendVerificationMail : AccountEditEvent

    data object Logout : AccountEditEvent

    data object DeleteAccount : AccountEditEvent

    data object VerificationMailSent : AccountEditEvent

    data object CloseClicked : AccountEditEvent
}
