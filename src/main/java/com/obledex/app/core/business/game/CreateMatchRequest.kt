/*
 * Bundles the inputs for creating a match. Only gameId and players have no default, and the
 * optional callback is a suspend function that takes an AbstractMatchContext.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.Region
import com.obledex.app.core.utils.IdUtils

data class CreateMatchRequest(
    val gameId: String,
    val matchId: String = IdUtils.createMatchId(),
    val languages: List<String>? = null,
    val region: Region? = null,
    val round: Int = 1,
    val maxRounds: Int? = null,
    val challengeId: String? = null,
    val players: List<PlayerInput>,
    val groupKey: Group.Key? = null,
    val matchSettings: Map<String, Any>? = null,
    val referenceMatchId: String? = null,
    val skipChecks: Boolean = false,
    val forceCreation: Boolean = false,
    val handleErrors: Boolean = true,
    val jewelPrice: Int? = null,
    val callback: (suspend (AbstractMatchContext) -> Unit)? = null,
)
