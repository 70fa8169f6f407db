/*
 * Sends a SetAvatarDecorationAsset command through the session manager, suspends until it yields
 * an event, and returns the updated user taken from that event's payload.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent

class SetAvatarDecorationAssetUseCase(
    private val sessionManager: SessionManager
) {

    /**
     * A null identifier is forwarded as is inside the command data.
     */
    suspend operator fun invoke(identifier: String?): User {
        val command = Command(
            "SetAvatarDecorationAsset",
            data = RemoteUserApi.SetAvatarDecorationAssetData(identifier)
        )
        val event: Event = sessionManager.invoke(
            command,
            false,
            RemoteUserApi.UserUpdatedData::class
        )
        // The cast throws if the reply carries any payload other than UserUpdatedData.
        val userUpdatedEvent = TypedEvent(event, event.data as RemoteUserApi.UserUpdatedData)

        return userUpdatedEvent.data.user
    }
}
