/*
 * Turns the session's event stream into a flow of MatchEmojis broadcasts. Events whose data is not
 * ClientBroadcastData are dropped. The remaining ones are filtered by type and, when a context is
 * given, by context. Each one is then copied into the domain ClientBroadcast.
 */
package com.obledex.app.chat.domain.usecases

import com.obledex.app.chat.data.remote.RemoteChatApi
import com.obledex.app.chat.domain.models.ClientBroadcast
import com.obledex.app.chat.domain.models.ClientBroadcastType
import com.obledex.app.core.session.api.SessionManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

class ObserveClientBroadcastsUseCase(
    private val sessionManager: SessionManager
) {
    operator fun invoke(
        type: ClientBroadcastType,
        context: String? = null
    ): Flow<ClientBroadcast> =
        when (type) {
            // Because this when is an expression, it must cover every ClientBroadcastType, so a
            // new type needs its own branch here.
            ClientBroadcastType.MatchEmojis ->
                sessionManager.events
                    .map { it.data as? RemoteChatApi.ClientBroadcastData }
                    .filterNotNull()
                    .filter {
                        // A null context keeps every context. With context "lobby", only
                        // broadcasts whose context is "lobby" pass.
                        it.type == "MatchEmojis"
                                && (context == null || it.context == context)
                    }
                    .map {
                        ClientBroadcast(
                            sender = it.sender,
                            type = ClientBroadcastType.mapFromRemote(it.type),
                            context = it.context,
                            payload = it.payload,
                        )
                    }
        }
}
