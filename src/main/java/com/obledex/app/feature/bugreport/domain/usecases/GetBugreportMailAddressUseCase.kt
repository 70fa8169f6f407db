/*
 * Resolves the mail address for bug reports. When no actor user is set, it reads only the local
 * preference. When an actor user is set, it prefers the repository's address and falls back to the
 * same preference key that UpdateBugreportMailAddressUseCase writes.
 */
package com.obledex.app.feature.bugreport.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.stringPreferencesKey
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import kotlinx.coroutines.flow.first

class GetBugreportMailAddressUseCase(
    private val mailAddressRepository: MailAddressRepository,
    private val preferencesDataStore: PreferencesDataStore,
    private val actorManager: ActorManager
) {
    private val mailAddressKey = stringPreferencesKey("bugreport_mail_address")

    suspend operator fun invoke(): String? {
        if (actorManager.actorUser.value == null) {
            return preferencesDataStore.data.first()[mailAddressKey]
        } else {
            // If the repository returns no record, or the record's address is null, the local
            // preference value is returned instead.
            return mailAddressRepository.getMailAddress()?.address ?: preferencesDataStore.data.first()[mailAddressKey]
        }
    }
}
