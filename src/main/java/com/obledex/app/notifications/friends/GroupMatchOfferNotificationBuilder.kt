/*
 * Turns a chat message into a group match offer notification, or returns null. It returns null
 * when the message is not from a group chat, when the group, an active match offer, the game
 * package or the creator cannot be found, or when the payload is not a match offer. Users for
 * every player are loaded in one call and reused both to find the creator and as the
 * notification's user map.
 */
package com.obledex.app.notifications.friends

import com.obledex.app.business.notifications.friends.FriendsNotification
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.payloadOrNull
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toMap
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.game.matchOffer

internal class GroupMatchOfferNotificationBuilder(
    private val application: EloApplication,
    private val jsonUtils: JsonUtils,
) {

  suspend fun build(chatMessage: ChatMessage): FriendsNotification.GroupMatchOffer? {
    // Only group chats qualify, and any other chat id type yields null at once.
    val chatId = chatMessage.chatId as? ChatId.Group ?: return null
    val group = application.groupManager.getGroup(chatId.groupId, chatId.groupType) ?: return null

    val payload = chatMessage.payloadOrNull(jsonUtils)

    // Covers both an unparsable payload (null) and a payload of another type.
    if (payload !is ChatMessagePayload.MatchOffer) {
      return null
    }

    // Offers that exist but are not active are treated like missing ones.
    val matchOffer = application.matchOfferManager
        .matchOffer(payload.matchOfferId)
        ?.takeIf { it.isActive }
        ?: return null

    val gamePackage = application.gamePackageManager.gamePackage(payload.packageId) ?: return null

    // For example, players with ids a and b give a map {a to userA, b to userB}, and a player
    // whose user is not returned is simply absent.
    val usersMap = application.userManager
        .usersByUserId(matchOffer.players.map { it.userId })
        .toMap { it.userId }

    // Null if the creator is not among the players' users.
    val creatorUser = usersMap[matchOffer.creatorId] ?: return null

    val actorUser = application.actorManager.actorUser()
    // A blank or whitespace-only text becomes a null message.
    val message = chatMessage.trimmedText.takeIf { it.isNotBlank() }
    // A title is looked up only when the creator has a premium title id, otherwise it stays null.
    val creatorTitle = creatorUser.titleIdIfPremium?.let { titleId -> application.achievementManager.titleOf(titleId) }

    // The timestamp is the build time from EloClock, not the chat message's time.
    return FriendsNotification.GroupMatchOffer(
        actor = actorUser,
        matchOffer = matchOffer,
        message = message,
        group = group,
        creator = creatorUser,
        creatorTitle = creatorTitle,
        users = usersMap,
        gamePackage = gamePackage,
        timestamp = EloClock.currentTimeMillis(),
    )
  }

}
