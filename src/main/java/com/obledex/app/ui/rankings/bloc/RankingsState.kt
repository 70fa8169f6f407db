/*
 * Models the rankings screen as one of three states, each carrying the game package, which may be
 * null only while loading.
 */
package com.obledex.app.ui.rankings.bloc

import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import com.obledex.app.ui.rankings.model.LoadMoreItem

sealed class RankingsState {

    abstract val gamePackage: GamePackage?

    data class Loading(
        override val gamePackage: GamePackage?
    ) : RankingsState()

    /**
     * Rankings is typed List<Any>, so it may mix item types; loadMore keeps at most one entry per
     * direction, defaulting to empty.
     */
    data class Loaded(
        override val gamePackage: GamePackage,
        val scoringContext: String,
        val actorUserId: String,
        val userId: String,
        val rankings: List<Any>,
        val loadMore: Map<LoadMoreItem.Direction, LoadMoreItem?> = mapOf(),
        val actorNotRanked: User?,
        val gameOfTheWeek: GameOfTheWeek?,
        val groupKey: Group.Key?,
        val actorScoringPoints: Int?
    ) : RankingsState()

    /**
     * Holds no user or ranking data.
     */
    data class Empty(
        override val gamePackage: GamePackage,
        val groupKey: Group.Key?
    ) : RankingsState()
}
