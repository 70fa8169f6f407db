package com.obledex.app.core.business.user

import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.TypedEvent

/**
 * Requests the online statuses of all players referenced in [map] and marks the
 * returned users as online.
 */
internal suspend fun DefaultOnlineStatusManager.requestOnlineStatus(map: Map<String, MatchOffer>) {
    val playerIds = map.values
        .flatMap { it.playerUserIds }
        .toSet()
    // Skips the server round trip when there are no offers or none list players; the set collapses
    // a player shared by several offers into one ID.
    if (playerIds.isEmpty()) return

    val command = RemoteUserApi.getOnlineUserIds(playerIds)
    val event = sessionManager(command, false, RemoteUserApi.OnlineUserIdsData::class)
    // Throws ClassCastException if the reply carries other data.
    val typedEvent = TypedEvent(event, event.data as RemoteUserApi.OnlineUserIdsData)
    onUsersWentOnline(typedEvent.data.userIds)
}
