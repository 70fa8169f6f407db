/*
 * States the account import screen moves through: editing with per-field validation, then Success
 * or Error once an import finishes.
 */
package com.obledex.app.feature.settings.screens.accountimport.bloc

import com.obledex.app.core.components.textinput.TextInputValidator

sealed class AccountImportState {

    data class Default(
        val nickname: String = "",
        val nicknameValidation: TextInputValidator.ValidationResult? = null,
        val password: String = "",
        val passwordValidation: TextInputValidator.ValidationResult? = null,
        val isImporting: Boolean = false,
        val error: Throwable? = null,
    ) : AccountImportState() {

        /**
         * This is computed once when the object is built. A null result means the field is not yet
         * validated, so the button stays disabled until both results are Ok.
         */
        val isButtonEnabled = nicknameValidation == TextInputValidator.ValidationResult.Ok &&
                passwordValidation == TextInputValidator.ValidationResult.Ok
    }

    data class Success(
        val nickname: String,
        val elo1Nickname: String,
    ) : AccountImportState()

    data class Error(
        val elo1Nickname: String,
        val error: Throwable,
    ) : AccountImportState()
}
