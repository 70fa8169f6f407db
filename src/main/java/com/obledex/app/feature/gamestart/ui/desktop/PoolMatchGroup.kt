/*
 * Groups pool matches that belong to one game and derives sort keys for the group. The match with
 * the lowest rank becomes the representative, and its date and rank order the group; the group is
 * joinable if any match is.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.runtime.Stable
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch
import java.util.Date

@Stable
data class PoolMatchGroup(
    val poolMatches: List<PlayablePoolMatch>,
) {
    /**
     * Reads the first match, so the list must not be empty, because first() throws otherwise.
     */
    val gameId: String = poolMatches.first().gameId
    val gamePackage: GamePackage = poolMatches.first().gamePackage
    val joinable: Boolean = poolMatches.any { it.joinable }
    /**
     * A cost's rank is used when present; with no cost, a Default-level creator ranks 6 and any
     * other creator ranks 4. So a priced match (3) beats an uncosted match from a non-Default
     * creator (4).
     */
    val sorty: PlayablePoolMatch = poolMatches.minBy {
        it.cost?.priority ?: if (it.creatorUser.experienceLevel == UserExperienceLevel.Default) 6 else 4
    }
    val sortDate: Date = sorty.poolDate
    val priority = sorty.cost?.priority ?: if (sorty.creatorUser.experienceLevel == UserExperienceLevel.Default) 6 else 4
}

// Lower values sort first.
private val Cost.priority: Int get() = when (this) {
    is Cost.Free -> when (this.badge) {
        is FreeOfCostBadge.Reward -> 0
        FreeOfCostBadge.Bookmark -> 1
        FreeOfCostBadge.GameOfTheWeek -> 2
        FreeOfCostBadge.EloPlus -> 5
        else -> 6
    }

    is Cost.Price -> 3
}
