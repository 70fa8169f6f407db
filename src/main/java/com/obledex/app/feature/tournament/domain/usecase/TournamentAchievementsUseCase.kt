/*
 * Declares the lookups of a user's tournament achievements: by one selector, by several selectors,
 * all of them for the user, or per tournament for a given set. Each lookup is a suspend call.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.domain.models.TournamentAchievementSelector

interface TournamentAchievementsUseCase {
    suspend operator fun invoke(
        userId: String,
        selector: TournamentAchievementSelector,
    ): List<Achievement>

    suspend operator fun invoke(
        userId: String,
        selectors: Collection<TournamentAchievementSelector>,
    ): List<Achievement>

    suspend operator fun invoke(userId: String): List<TournamentAchievement>

    /**
     * Returns one TournamentAchievement per String key rather than a flat list.
     */
    suspend fun list(
        userId: String,
        tournaments: Collection<Tournament>,
    ): Map<String, TournamentAchievement>
}
