/*
 * Defines the arguments a game-start flow can be opened with. It is a sealed hierarchy, so an
 * exhaustive `when` over it must handle every variant. Each variant carries only the inputs its
 * own case needs.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.GameBookmarkType

sealed class GameStartArgs {
    data class SelectFavoriteGame(
        val index: Int,
        val type: GameBookmarkType = GameBookmarkType.Default,
        val suggestions: Collection<String>? = null
    ) : GameStartArgs()

    object Invite : GameStartArgs()

    data class PlayWithUser(val userId: String) : GameStartArgs()

    data class PlayWithRoom(
        val groupKey: Group.Key,
        val selectOnly: Boolean = false,
        val destination: NavigationDestination? = null
    ) : GameStartArgs()

    /**
     * Every parameter has a default, so `CreateMatch()` is valid on its own: it leaves gamePackage
     * and groupKey null and sets createMatch, withFavoriteGames and withPoolMatches to true.
     */
    data class CreateMatch(
        val gamePackage: GamePackage? = null,
        val createMatch: Boolean = true,
        val forceCreation: Boolean = false,
        val groupKey: Group.Key? = null,
        val withFavoriteGames: Boolean = true,
        val withPoolMatches: Boolean = true,
        val suggestions: Collection<String>? = null,
        val startWithSearch: Boolean = false
    ) : GameStartArgs()
}
