/*
 * Detects an id newly added to the user's invited-user list and opens a Friendship screen for it.
 * The previous list is kept between calls in a Ref that the caller owns.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.FriendshipArgs
import com.obledex.app.core.components.screen.ScreenName
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class ObserveInvitationAcceptedBlock(
    private val manager: FriendshipManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.observeInvitationAccepted()
    }
}

internal suspend fun observeInvitationAcceptedBlock(
    user: User,
    invitedUserIds: Ref.ObjectRef<Collection<String>?>,
    manager: FriendshipManager,
) {
    // The first call, or an unchanged list, only records the baseline.
    if (invitedUserIds.element == null || user.invitedUserIds == invitedUserIds.element) {
        invitedUserIds.element = user.invitedUserIds
        return
    }
    // Example: previous [a, b] and now [a, b, c] gives c. Only the first new id is shown, and a
    // shrunk or null list gives null.
    val acceptedUserId = user.invitedUserIds?.firstOrNull { id -> id !in (invitedUserIds.element ?: emptyList()) }
    // The baseline is updated before any return, so a null list makes the next call start a fresh
    // baseline.
    invitedUserIds.element = user.invitedUserIds
    if (acceptedUserId == null) return
    manager.awaitCanDisplayNotification(user.userId)
    val args = FriendshipArgs.InvitationAccepted(acceptedUserId)
    manager.navigator.navigate(ScreenName.Friendship, args)
}
