/*
 * Forwards each online status map from a flow to the bloc as an event wrapping an
 * OnlineStatusStateUpdate in an OnlineUpdateStateAction.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.core.business.user.OnlineStatus
import kotlinx.coroutines.flow.FlowCollector

internal class OnlineStatusCollector(
    private val bloc: UserChatBloc
) : FlowCollector<Map<String, OnlineStatus>> {

    override suspend fun emit(value: Map<String, OnlineStatus>) {
        bloc.logger.debug { "online status changed" }
        val updateAction = OnlineUpdateStateAction(OnlineStatusStateUpdate(value))
        // A null mapping throws, ending the collection.
        val event = bloc.mapUpdateStateEvent(updateAction) ?: throw IllegalArgumentException("no update state event defined")
        bloc.add(event)
    }

}
