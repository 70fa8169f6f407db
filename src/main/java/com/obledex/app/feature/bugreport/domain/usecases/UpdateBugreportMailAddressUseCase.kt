/*
 * Saves the bug report mail address under the preference key that GetBugreportMailAddressUseCase
 * reads, and removes the key when given null. When an actor user is set, it also writes a non-null
 * address to the repository, but only if the repository has none yet. Remote errors are logged,
 * not thrown.
 */
package com.obledex.app.feature.bugreport.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.stringPreferencesKey
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.settings.domain.repository.MailAddressAttribute
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository

class UpdateBugreportMailAddressUseCase(
    private val preferencesDataStore: PreferencesDataStore,
    private val mailAddressRepository: MailAddressRepository,
    private val actorManager: ActorManager
) {
    private val logger: Logger = EloLogger()

    private val mailAddressKey = stringPreferencesKey("bugreport_mail_address")

    suspend operator fun invoke(mailAddress: String?) {
        // This local write runs first and outside runCatching, so a failure here propagates to the
        // caller and the remote step is skipped.
        preferencesDataStore.edit {
            if (mailAddress != null) {
                it.set(mailAddressKey, mailAddress)
            } else {
                it.remove(mailAddressKey)
            }
        }

        // Both the lookup and the update are caught here, so a failure in either is only logged
        // and the saved preference stays.
        runCatching {
            // The actor's address is only stored remotely when none exists yet
            if (mailAddress != null && actorManager.actorUser.value != null) {
                val mail = mailAddressRepository.getMailAddress()
                if (mail == null) {
                    mailAddressRepository.updateMailAddress(mapOf(MailAddressAttribute.Address to mailAddress))
                }
            }
        }.onFailure { e ->
            logger.warn(e) { "unable to update actor's mail address" }
        }
    }
}
