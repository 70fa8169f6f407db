/*
 * The offer is created first, and only after that call returns are the actor and bookmarks read.
 * The bookmark refresh is wrapped in an update event that changes nothing unless the state is
 * loaded when it runs.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.core.application.actorUser

/**
 * Creates a match offer from the chat's payload and then refreshes the actor's bookmarks.
 */
internal suspend fun GroupChatBloc.mapEventOffer(currentState: GroupChatState.Loaded) {
  // The chat payload must be a match offer, or this cast throws.
  val payload = currentState.chat.payload as ChatMessagePayload.MatchOffer
  // Language and max rounds are passed as null when the payload has no nested offer.
  createMatchOffer(
    gameId = payload.gamePackage.id,
    groupKey = currentState.group.key,
    minPlayerCount = payload.minPlayerCount,
    maxPlayerCount = payload.maxPlayerCount,
    contentLanguage = payload.matchOffer?.language,
    jewelPrice = payload.jewelPrice,
    matchOfferId = payload.matchOfferId,
    maxRounds = payload.matchOffer?.maxRounds,
  )
  val group = currentState.group
  val user = application.actorManager.actorUser()
  // requireNotNull throws with this message if no update event is returned.
  val event = requireNotNull(
    mapUpdateStateEvent { state ->
      updateStateOfLoaded(state) { loaded -> applyActorBookmarks(group, user, loaded) }
    }
  ) { "no update state event defined" }
  add(event)
}
