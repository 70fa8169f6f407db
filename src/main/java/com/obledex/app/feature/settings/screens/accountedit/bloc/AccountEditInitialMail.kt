/*
 * Fills the mail address of a loaded account-edit state, falling back to an empty MailAddress()
 * when none was given.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState
import com.obledex.app.feature.settings.domain.model.MailAddress

private class AccountEditInitialMail(private val address: MailAddress?) {

    suspend fun invoke(loaded: AccountEditState.Loaded): AccountEditState =
        loaded.copy(mailAddress = address ?: MailAddress())
}
