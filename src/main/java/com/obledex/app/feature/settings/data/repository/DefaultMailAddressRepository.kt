/*
 * Keeps a local preferences cache of the user's mail address in step with a remote mail service.
 * Reads come from the cache first and go to the remote service only when nothing is cached, while
 * every remote result is written back through updateLocalMailAddress. The observing flow first
 * emits the cached value, then a fresh remote value, then each later remote update.
 */
package com.obledex.app.feature.settings.data.repository

import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.booleanPreferencesKey
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.stringPreferencesKey
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.settings.data.model.remote.RemoteMailAddress
import com.obledex.app.feature.settings.data.remote.RemoteMailService
import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.settings.domain.repository.MailAddressAttribute
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

internal class DefaultMailAddressRepository(
    private val remoteMailService: RemoteMailService,
    private val preferencesDataStore: PreferencesDataStore,
) : MailAddressRepository {

    private val logger = EloLogger()

    internal val emailAddressKey = stringPreferencesKey("email_address")
    internal val emailAddressVerifiedKey = booleanPreferencesKey("email_address_verified")
    internal val marketingOptInKey = booleanPreferencesKey("marketing_opt_in")

    /**
     * Returns null when no address is stored, and a missing flag reads as false; bounce values are
     * never stored here.
     */
    private suspend fun getLocalMailAddress(): MailAddress? {
        val data = preferencesDataStore.data.first()
        return data[emailAddressKey]?.let { address ->
            MailAddress(
                address = address,
                verified = data[emailAddressVerifiedKey] ?: false,
                marketingOptIn = data[marketingOptInKey] ?: false,
            )
        }
    }

    /**
     * The remote service is asked only when the cache is empty, and a null remote answer leaves
     * the cache empty.
     */
    override suspend fun getMailAddress(): MailAddress? {
        val localAddress = getLocalMailAddress()
        if (localAddress != null) {
            return localAddress
        }

        val remoteAddress = remoteMailService.getMailAddress()?.let(::mapRemoteRemoteAddress)
        updateLocalMailAddress(remoteAddress)
        return remoteAddress
    }

    /**
     * Whatever the remote service returns replaces the cache, so a null result clears all three
     * stored keys.
     */
    override suspend fun updateMailAddress(attributes: Map<MailAddressAttribute, Any?>): MailAddress? {
        val updatedAddress =
            remoteMailService.updateMailAddress(attributes)?.let(::mapRemoteRemoteAddress)
        updateLocalMailAddress(updatedAddress)
        return updatedAddress
    }

    /**
     * The onStart emissions sit after distinctUntilChanged, so they are not deduplicated against
     * later updates.
     */
    override fun observeMailAddressUpdated(): Flow<MailAddress?> {
        return remoteMailService.observeMailAddressUpdated()
            .map(::mapRemoteRemoteAddress)
            .distinctUntilChanged()
            .onEach(::updateLocalMailAddress)
            .onStart {
                // Emit the cached address first, then refresh it from the remote service
                emit(getLocalMailAddress())
                val remoteMailAddress = remoteMailService.getMailAddress()
                    ?.let(::mapRemoteRemoteAddress)
                updateLocalMailAddress(remoteMailAddress)
                emit(remoteMailAddress)
            }
    }

    /**
     * The early return inside the argument yields null whenever the remote object or its address
     * is null, e.g. address null with verified true gives null rather than an unverified address.
     */
    internal fun mapRemoteRemoteAddress(mailAddress: RemoteMailAddress?): MailAddress? {
        return MailAddress(
            address = mailAddress?.address ?: return null,
            verified = mailAddress.verified ?: false,
            marketingOptIn = mailAddress.marketingOptIn ?: false,
            softBounce = mailAddress.softBounce,
            hardBounce = mailAddress.hardBounce,
        )
    }

    /**
     * Reading the cache first lets equal values skip the write, so repeated identical updates
     * cause no store edits.
     */
    internal suspend fun updateLocalMailAddress(mailAddress: MailAddress?) {
        val localMailAddress = getLocalMailAddress()
        if (localMailAddress == mailAddress) {
            return
        }
        logger.debug { "updateLocalMailAddress: $mailAddress" }

        preferencesDataStore.edit {
            // A null address removes every key, so getLocalMailAddress then reports no address.
            if (mailAddress == null) {
                it.remove(emailAddressKey)
                it.remove(emailAddressVerifiedKey)
                it.remove(marketingOptInKey)
            } else {
                it.set(emailAddressKey, mailAddress.address)
                it.set(emailAddressVerifiedKey, mailAddress.verified)
                it.set(marketingOptInKey, mailAddress.marketingOptIn)
            }
        }
    }

}
