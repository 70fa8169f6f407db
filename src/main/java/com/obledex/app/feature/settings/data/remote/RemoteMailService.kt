/*
 * Fetches, updates and observes the user's mail address through session commands sent by
 * SessionManager. Each suspend call sends a Command, passes the expected payload class to invoke,
 * and casts the returned event's data to that class. Observation filters the shared session event
 * stream instead of sending a command.
 */
package com.obledex.app.feature.settings.data.remote

import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.feature.settings.data.model.remote.RemoteMailAddress
import com.obledex.app.feature.settings.domain.repository.MailAddressAttribute
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

internal class RemoteMailService(
    private val sessionManager: SessionManager,
) {
    suspend fun getMailAddress(): RemoteMailAddress? {
        val command = Command(RemoteMailApi.CommandName.GetMailAddress)

        val event = sessionManager.invoke(
            command,
            false,
            *arrayOf(RemoteMailApi.MailAddressData::class)
        )
        // If the event carries a payload of another type, this cast throws ClassCastException.
        return TypedEvent(event, event.data as RemoteMailApi.MailAddressData)
            .data.address
    }

    suspend fun updateMailAddress(
        attributes: Map<MailAddressAttribute, Any?>,
    ): RemoteMailAddress? {
        val command = Command(
            RemoteMailApi.CommandName.UpdateMailAddress,
            attributes.mapKeys {
                // The when is exhaustive, so a new MailAddressAttribute won't compile until it
                // gets a key. Values pass through unchanged.
                when (it.key) {
                    MailAddressAttribute.Address -> "address"
                    MailAddressAttribute.MarketingOptIn -> "marketingOptIn"
                }
            }
        )

        val event = sessionManager.invoke(
            command,
            false,
            *arrayOf(RemoteMailApi.MailAddressUpdatedData::class)
        )
        return TypedEvent(event, event.data as RemoteMailApi.MailAddressUpdatedData)
            .data.address
    }

    fun observeMailAddressUpdated(): Flow<RemoteMailAddress?> {
        return sessionManager.events
            .mapNotNull { it.data as? RemoteMailApi.MailAddressUpdatedData }
            .map { it.address }
    }
}
