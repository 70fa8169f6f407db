/*
 * Logs a debug line, then collects the application's online-status flow, filtered against the
 * given map, into an OnlineStatusCollector for the bloc.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.core.business.user.OnlineStatus

internal class OnlineStatusWatcher(
    private val bloc: UserChatBloc,
    private val onlineStatus: Map<String, OnlineStatus>
) {

    suspend fun watch() {
        bloc.logger.debug { "watching online status" }
        // watch suspends until this collection ends.
        OnlineStatusFilterFlow(bloc.application.onlineStatusManager.onlineStatus, onlineStatus).collect(OnlineStatusCollector(bloc))
    }
}
