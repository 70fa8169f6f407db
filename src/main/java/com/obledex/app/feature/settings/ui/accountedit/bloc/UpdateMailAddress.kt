/*
 * Sends the new mail address to the repository as a one-entry attribute map, then emits a
 * VerificationMailSent event.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.settings.domain.repository.MailAddressAttribute

internal suspend fun AccountEditBloc.updateMailAddress(mailAddress: MailAddress) {
    val attributeValues = mapOf(MailAddressAttribute.Address to mailAddress.address)
    mailAddressRepository.updateMailAddress(attributeValues)

    // Reached only when the repository call returns without throwing.
    notificationChannel.tryEmit(AccountEditEvent.VerificationMailSent)
}
