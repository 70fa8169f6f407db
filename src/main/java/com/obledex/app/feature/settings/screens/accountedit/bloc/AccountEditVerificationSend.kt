/*
 * Saves a new mail address through the repository, then notifies the screen that a verification
 * mail was sent.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.settings.domain.repository.MailAddressAttribute

internal class AccountEditVerificationSend(
    private val bloc: AccountEditBloc,
    private val mailAddress: MailAddress
) {

    suspend fun run() {
        bloc.mailAddressRepository.updateMailAddress(
            mapOf(MailAddressAttribute.Address to mailAddress.address)
        )

        // Reached only when the update returns without throwing, so a failed update emits no
        // event.
        bloc.notificationChannel.tryEmit(AccountEditEvent.VerificationMailSent)
    }
}
