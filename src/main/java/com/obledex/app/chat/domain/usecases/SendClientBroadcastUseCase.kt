/*
 * Builds SendClientBroadcastData from the recipients, the type converted by mapToRemote, the
 * optional context and the payload. It wraps this data in a SendClientBroadcast command and adds
 * it to the session queue. The function returns once the command is queued, not once it is sent.
 */
package com.obledex.app.chat.domain.usecases

import com.obledex.app.chat.data.remote.RemoteChatApi
import com.obledex.app.chat.domain.models.ClientBroadcastType
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager

class SendClientBroadcastUseCase(
    private val sessionManager: SessionManager
) {
    suspend operator fun invoke(
        recipients: Collection<String>,
        type: ClientBroadcastType,
        context: String?,
        payload: String,
    ) {
        val data = RemoteChatApi.SendClientBroadcastData(
            recipients = recipients,
            type = type.mapToRemote(),
            context = context,
            payload = payload
        )

        val command = Command("SendClientBroadcast", data = data)
        sessionManager.addToQueue(command)
    }
}
