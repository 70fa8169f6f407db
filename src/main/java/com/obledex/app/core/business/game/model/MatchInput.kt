/*
 * Declares the read-only fields a match exposes, so Match and other implementations can be handled
 * alike. Two keys are derived in default getters.
 */
package com.obledex.app.core.business.game.model

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.Region
import java.util.Date

interface MatchInput {
    val matchId: String
    /**
     * Rebuilt on each access; implementations may override it with a stored value.
     */
    val matchKey: MatchKey get() = MatchKey(matchId, round)
    val round: Int
    val maxRounds: Int?
    val previousMatchId: String?

    val gameId: String
    val gameVersion: String?
    val challengeId: String?
    val groupId: String?
    val groupType: GroupType?
    val groupKey: Group.Key? get() = groupId?.let { Group.Key(groupType ?: GroupType.Private, it) }
    val settings: Map<String, Any?>?

    val finished: Boolean
    val creationDate: Date
    val creatorId: String?
    val players: List<PlayerInput>
    val language: String?
    val region: Region?

    val rewardMatch: Boolean
}
