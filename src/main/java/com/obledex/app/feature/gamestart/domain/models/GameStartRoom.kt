/*
 * Holds what game start needs for one group: whether a match offer can start, plus the optional
 * chosen package and its cost.
 */
package com.obledex.app.feature.gamestart.domain.models

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.feature.gamestart.domain.usecases.MatchOfferStartable

data class GameStartRoom(
    val group: Group,
    val startable: MatchOfferStartable = MatchOfferStartable.Success,
    val activeGamePackage: GamePackage? = null,
    val cost: Cost? = null
)
