/*
 * Turns domain achievement selectors into backend query objects, one per selector, keeping the
 * input's iteration order; an empty collection gives an empty list.
 */
package com.obledex.app.achievement.mapper

import com.obledex.app.achievement.AchievementBackendApi
import com.obledex.app.core.business.achievement.AchievementSelector

class AchievementSelectorMapper {

    fun toNetwork(selectors: Collection<AchievementSelector>): List<AchievementBackendApi.AchievementQuery> {
        // The when yields the mapped value, so it must cover every AchievementSelector subtype;
        // ByUser copies origin, name and userId across unchanged.
        return selectors.map { selector ->
            when (selector) {
                is AchievementSelector.ByUser ->
                    AchievementBackendApi.AchievementQueryByUser(
                        origin = selector.origin,
                        name = selector.name,
                        userId = selector.userId
                    )
            }
        }
    }
}
