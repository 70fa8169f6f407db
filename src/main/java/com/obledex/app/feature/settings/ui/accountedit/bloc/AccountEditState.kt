/*
 * Models the account edit screen as loading or as a loaded snapshot holding edited fields, their
 * validation results, the original values and an optional busy operation. Loaded computes its
 * change and save flags once at construction, so each copy recomputes them.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.textinput.TextInputValidator.ValidationResult
import com.obledex.app.core.session.api.RegistrationType
import com.obledex.app.feature.settings.AccountEditAction
import com.obledex.app.feature.settings.domain.model.MailAddress
import java.io.File

sealed class AccountEditState {
    object Loading : AccountEditState()

    data class Loaded(
        val actorUser: User,
        val authenticationType: RegistrationType,
        val currentPassword: String,
        val username: String,
        val usernameValidation: ValidationResult = ValidationResult.Ok,
        val password: String,
        val passwordValidation: ValidationResult = ValidationResult.Ok,
        val emailValidation: ValidationResult = ValidationResult.Ok,
        val profilePictureFile: File? = null,
        val defaultAvatarUrl: String? = null,
        val busy: Busy? = null,
        val currentMailAddress: MailAddress,
        val mailAddress: MailAddress = currentMailAddress,
        val action: AccountEditAction? = null
    ) : AccountEditState() {
        /**
         * Compares address strings only; since mailAddress defaults to currentMailAddress, a fresh
         * state starts false.
         */
        val emailChanged: Boolean = mailAddress.address != currentMailAddress.address

        /**
         * Any chosen picture file counts as a change, even when every other field matches its
         * original.
         */
        private val isChanged : Boolean = !(username == actorUser.username &&
                password == currentPassword &&
                profilePictureFile == null &&
                mailAddress.address == currentMailAddress.address)

        /**
         * Example: a new username with a failing email validation still leaves saving disabled.
         */
        val isSaveEnabled : Boolean = isChanged &&
                usernameValidation == ValidationResult.Ok &&
                passwordValidation == ValidationResult.Ok &&
                emailValidation == ValidationResult.Ok


    }

    sealed class Busy {
        object LoggingOut : Busy()
        object DeletingAccount : Busy()

        object Saving : Busy()

        object UploadingImage : Busy()
    }
}
