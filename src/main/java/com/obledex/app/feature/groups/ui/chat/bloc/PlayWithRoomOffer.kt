/*
 * Opens the game start screen for the group and waits for its answer; if a game is picked, the
 * choice becomes a dummy match offer in the chat.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName

import kotlinx.coroutines.flow.firstOrNull

internal data class PlayWithRoomOffer(
    private val bloc: GroupChatBloc,
    private val group: Group,
    private val actor: User
) {

    suspend fun run() {

        // The result holder goes to the navigator so the game start screen can report the user's
        // choice back here.
        val result = navigationResult()
        bloc.application.navigator.navigate(
            ScreenName.GameStart,
            GameStartArgs.PlayWithRoom(group.key),
            result
        )

        // Wait for the first result past the initial one
        val startResult = result.firstOrNull { it !is NavigationResult.Initial }
        // Any other result, or a flow that ends with no result, leaves the chat unchanged.
        if (startResult is GameStartResult.Selected) {
            // A game id with no known package gives null, and the offer is dropped with no error.
            val gamePackage = bloc.application.gamePackageManager.gamePackage(startResult.gameId)
                ?: return

            bloc.createDummyMatchOffer(gamePackage, group, actor, startResult.contentLanguage, startResult.jewelPrice)
        }

    }

}
