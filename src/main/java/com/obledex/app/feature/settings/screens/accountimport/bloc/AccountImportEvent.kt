/*
 * Events for the account import bloc: two field edits, an import request and an acknowledgement of
 * success.
 */
package com.obledex.app.feature.settings.screens.accountimport.bloc

sealed class AccountImportEvent {

    data class NicknameChanged(val nickname: String) : AccountImportEvent()

    data class PasswordChanged(val password: String) : AccountImportEvent()

    data class Import(val nickname: String, val password: String) : AccountImportEvent()

    object SuccessAcknowledged : AccountImportEvent()
}
