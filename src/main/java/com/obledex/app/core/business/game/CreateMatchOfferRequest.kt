/*
 * Holds the parameters for creating a match offer as an immutable value. The ids, groupKey and
 * both player-count bounds must be passed, while every other field has a default.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.Region

data class CreateMatchOfferRequest(
    val matchOfferId: String,
    val gameId: String,
    val groupKey: Group.Key?,
    val maxRounds: Int? = null,
    val minPlayerCount: Int,
    val maxPlayerCount: Int,
    val languages: List<String>? = null,
    val region: Region? = null,
    val settings: Map<String, Any> = emptyMap(),
    val skipChecks: Boolean = false,
    val handleErrors: Boolean = true,
    val jewelPrice: Int? = null,
)
