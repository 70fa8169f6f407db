/*
 * Returns a cold flow that emits Finished once. For a group that already has a join token, it
 * opens the update screen for that group. For any other group, it asks the group manager for a new
 * token and shows any error in a dialog.
 */
package com.obledex.app.feature.groups.usecases

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.UpdateGroupArgs
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ResetInvitationLink(private val application: EloApplication) {

    suspend fun invoke(
        group: Group
    ): Flow<State> = flow {
        // With an existing token, Finished is emitted before navigation, and the reset call is
        // skipped.
        if (group.joinToken != null) {
            emit(State.Finished)
            application.navigator.navigate(
                screenName = ScreenName.UpdateGroup,
                args = UpdateGroupArgs.ResetInvitationLink(group.key),
            )
            return@flow
        }
        try {
            application.groupManager.resetGroupJoinToken(group.groupId, group.type)
        } catch (e: Throwable) {
            application.dialogManager.showError(e)
        }
        emit(State.Finished)
    }

    sealed class State {
        object Finished : State()
    }
}
