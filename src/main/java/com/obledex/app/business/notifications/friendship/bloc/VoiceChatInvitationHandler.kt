/*
 * Picks the newest voice chat in which the actor is listed as Invited but is not the creator. It
 * then waits until the manager allows a notification, opens the StartVoiceChat dialog as
 * non-cancelable and suspends until the dialog reports a result.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.StartVoiceChatArgs
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.voicechat.domain.model.VoiceChat
import kotlinx.coroutines.flow.firstOrNull

internal class VoiceChatInvitationHandler(
    private val manager: FriendshipManager,
    private val actorUserId: String,
) {

    suspend operator fun invoke(chats: Map<String, VoiceChat>) {
        // If no chat is left after filtering, the method returns without navigating.
        val matchingInvitation = chats.values.filter { vc ->
            val user = vc.user(actorUserId)
            user != null &&
                vc.creatorId != actorUserId &&
                user.state == VoiceChat.UserState.Invited
        }.maxByOrNull { it.creationDate } ?: return

        manager.logger.debug { "found voice chat invitation: $matchingInvitation" }

        // Suspends before navigating, so the dialog only opens once the manager permits a
        // notification for the actor.
        manager.awaitCanDisplayNotification(actorUserId, true)

        val result = navigationResult()

        manager.navigator.navigate(
            screen = ScreenName.StartVoiceChat,
            args = StartVoiceChatArgs(matchingInvitation.voiceChatId),
            result = result,
            options = NavigationOptions.DialogCancelable(false),
        )

        result.firstOrNull { it !is NavigationResult.Initial }
    }
}
