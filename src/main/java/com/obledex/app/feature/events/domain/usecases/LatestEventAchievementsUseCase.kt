/*
 * Contract for fetching a user's latest event achievements, with the limit defaulting to 3.
 */
package com.obledex.app.feature.events.domain.usecases

import com.obledex.app.feature.events.domain.models.LatestEventAchievements

interface LatestEventAchievementsUseCase {

    suspend operator fun invoke(
        userId: String,
        limit: Int = 3,
    ): LatestEventAchievements

}
