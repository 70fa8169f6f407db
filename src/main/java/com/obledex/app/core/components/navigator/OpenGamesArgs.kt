/*
 * Sealed set of three cases, each carrying exactly one identifier of a different kind, so a when
 * over it can be exhaustive without an else branch.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.group.Group

sealed class OpenGamesArgs {
    data class ForUser(val userId: String) : OpenGamesArgs()

    data class ForGame(val gameId: String) : OpenGamesArgs()

    data class ForGroup(val groupKey: Group.Key) : OpenGamesArgs()
}
