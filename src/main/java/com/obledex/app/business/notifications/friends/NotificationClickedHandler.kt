/*
 * Routes a clicked friends notification to its action. Online-user and group-invitation
 * notifications go to bloc extension functions on the collector, group match offers open the group
 * chat, and active matches hand the game to the game card manager before opening the card stack.
 * For new-message notifications it first clears that notification from state if it is the one
 * being shown, then picks a destination from the kind of chat id.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.components.screen.ScreenName

import kotlinx.coroutines.flow.FlowCollector

class NotificationClickedHandler(
    private val event: Any,
    private val bloc: FriendsNotificationsBloc
) {
    suspend operator fun invoke(collector: FlowCollector<FriendsNotificationsState>) {
        // The cast throws if the event is not NotificationClicked; notification kinds not matched
        // below do nothing.
        when (val model = (event as FriendsNotificationsEvent.NotificationClicked).model) {
            is FriendsNotification.UserIsOnline -> with(bloc) { collector.onUserIsOnlineNotifcationClicked(model) }
            is FriendsNotification.GroupInvitation -> with(bloc) { collector.onGroupInvitationNotificationClicked(model) }
            is FriendsNotification.GroupMatchOffer -> bloc.navigation.navigate(ScreenName.GroupChat, model.group)
            is FriendsNotification.ActiveMatch -> {
                // The game goes to the card manager with accept disabled before navigation, so the
                // order is register then navigate.
                bloc.gameCardManager.showGame(model.match.matchId, disableAccept = true)
                bloc.navigation.navigate(ScreenName.CardStack)
            }

            is FriendsNotification.NewMessage -> {
                // This is an identity check, so only the exact notification object now shown is
                // cleared, not an equal copy.
                if (bloc.currentState.notification === model) {
                    collector.emit(bloc.currentState.copy(notification = null))
                }
                // A direct chat with exactly two user ids opens the sender's profile chat. Other
                // direct chats open the linked game, or do nothing when there is no game context.
                when (val chatId = model.message.chatId) {
                    is ChatId.Direct -> if (chatId.userIds.size == 2) {
                        bloc.navigation.navigate(bloc.navigation.userProfileChat(userId = model.user.userId))
                    } else {
                        model.gameChatContext?.let {
                            bloc.gameCardManager.showGame(gameId = it.matchId, disableAccept = true)
                            bloc.navigation.navigate(ScreenName.CardStack)
                        }
                    }

                    is ChatId.Group -> bloc.navigation.navigate(ScreenName.GroupChat, chatId.key)

                    is ChatId.Match -> {
                        // Unlike the other game paths, accept is left enabled for match chats.
                        bloc.gameCardManager.showGame(gameId = chatId.matchId)
                        bloc.navigation.navigate(ScreenName.CardStack)
                    }

                    else -> Unit
                }
            }

            else -> Unit
        }
    }
}
