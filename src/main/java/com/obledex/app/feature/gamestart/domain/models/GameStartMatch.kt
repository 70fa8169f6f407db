/*
 * Presents an existing match as a MatchInput, with the players list supplied separately instead of
 * taken from the match. Every other MatchInput property is a getter that forwards to the wrapped
 * match, so only players can differ from it.
 */
package com.obledex.app.feature.gamestart.domain.models

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.Region

import java.util.Date

/**
 * Only players is held directly; the match itself stays private and is reached through the getters
 * below.
 */
class GameStartMatch(
    private val match: Match,
    override val players: List<PlayerInput>
) : MatchInput {
    /**
     * Each getter runs on every read instead of storing a value at construction, so it returns
     * whatever the match returns at that moment.
     */
    override val challengeId: String? get() = match.challengeId

    override val creatorId: String? get() = match.creatorId

    override val groupId: String? get() = match.groupId

    override val groupType: GroupType? get() = match.groupType

    override val groupKey: Group.Key? get() = match.groupKey

    override val gameId: String get() = match.gameId

    override val gameVersion: String? get() = match.gameVersion

    override val language: String? get() = match.language

    override val round: Int get() = match.round

    override val matchId: String get() = match.matchId

    override val matchKey: MatchKey get() = match.matchKey

    override val maxRounds: Int? get() = match.maxRounds

    override val creationDate: Date get() = match.creationDate

    override val finished: Boolean get() = match.finished

    override val region: Region? get() = match.region

    override val settings: Map<String, Any?>? get() = match.settings

    override val previousMatchId: String? get() = match.previousMatchId

    override val rewardMatch: Boolean get() = match.rewardMatch
}
