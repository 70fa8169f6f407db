/*
 * Returns a cold flow, so nothing runs until it is collected. With a join token, Finished is
 * emitted before navigating to the UpdateGroup screen. Without a token, the token is reset through
 * the group manager, and Finished follows whether or not that succeeded.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.UpdateGroupArgs
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Reset the join token of a group that has none; otherwise open the screen for resetting its invitation link.
 */
class ResetInvitationLink(
    private val application: EloApplication,
) {

    suspend operator fun invoke(group: Group): Flow<State> = flow {
        if (group.joinToken != null) {
            emit(State.Finished)
            application.navigator.navigate(
                screenName = ScreenName.UpdateGroup,
                args = UpdateGroupArgs.ResetInvitationLink(groupKey = group.key),
            )
        } else {
            try {
                application.groupManager.resetGroupJoinToken(
                    groupId = group.groupId,
                    groupType = group.type,
                )
            } catch (throwable: Throwable) {
                // Cancellation is rethrown so the collecting coroutine stops; any other error
                // becomes an error dialog.
                if (throwable is CancellationException) throw throwable
                application.dialogManager.showError(error = throwable)
            }
            emit(State.Finished)
        }
    }

    /**
     * Finished is the only state, so it marks completion rather than an outcome.
     */
    sealed class State {
        object Finished : State()
    }
}
