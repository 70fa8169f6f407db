/*
 * Looks up a user's tournament achievements through the achievement repository, building one
 * ByUser selector per tournament origin or per achievement name. Names come from the shared
 * selectorNameMap, which maps a tournament selector to its achievement names. Only Regular has an
 * entry, so any other selector yields no selectors. Some paths pass the results through the
 * tournament mapper to get tournament achievements, while the selector overloads return the raw
 * achievements.
 */
package com.obledex.app.feature.tournament.domain.usecase.impl

import com.obledex.app.core.business.achievement.AchievementRepository
import com.obledex.app.core.business.achievement.AchievementSelector
import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.feature.tournament.domain.mappers.TournamentAchievementMapper
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.domain.models.TournamentAchievementSelector
import com.obledex.app.feature.tournament.domain.usecase.TournamentAchievementsUseCase

class DefaultTournamentAchievementsUseCase(
    private val achievementManager: AchievementRepository,
    private val mapTournamentAchievements: TournamentAchievementMapper,
) : TournamentAchievementsUseCase {
    override suspend fun list(
        userId: String,
        tournaments: Collection<Tournament>,
    ): Map<String, TournamentAchievement> =
        if (tournaments.isEmpty()) {
            emptyMap()
        } else {
            achievementManager
                .listAchievements(
                    tournaments.map { tournament ->
                        AchievementSelector.ByUser(
                            userId = userId,
                            origin = "tournament:${tournament.gameId}:${tournament.tournamentId}",
                        )
                    },
                ).let { achievements -> mapTournamentAchievements(achievements) }
                .associateBy { achievement -> achievement.tournamentId }
        }

    override suspend operator fun invoke(userId: String): List<TournamentAchievement> {
        // A missing entry ends the call with an empty list before any repository query is made.
        val names =
            selectorNameMap[TournamentAchievementSelector.Regular]
                ?: return emptyList()
        return achievementManager
            .listAchievements(names.map { name ->
                AchievementSelector.ByUser(
                    userId = userId,
                    name = name,
                )
            }).let { achievements -> mapTournamentAchievements(achievements) }
    }

    override suspend operator fun invoke(
        userId: String,
        selector: TournamentAchievementSelector,
    ): List<Achievement> {
        val names = selectorNameMap[selector] ?: return emptyList()
        return achievementManager
            .listAchievements(names.map { name ->
                AchievementSelector.ByUser(
                    userId = userId,
                    name = name,
                )
            })
    }

    /**
     * Unlike the single-selector overload, unknown selectors are skipped rather than ending the
     * call, and the repository is still called even when the combined list is empty.
     */
    override suspend operator fun invoke(
        userId: String,
        selectors: Collection<TournamentAchievementSelector>,
    ): List<Achievement> =
        achievementManager.listAchievements(
            selectors
                .flatMap { selector ->
                    selectorNameMap[selector]
                        ?.map { name ->
                            AchievementSelector.ByUser(
                                userId = userId,
                                name = name,
                            )
                        }
                        ?: emptyList()
                },
        )

    companion object {
        // Regular maps to five names, so each Regular path queries five selectors for the user.
        val selectorNameMap: Map<TournamentAchievementSelector, List<String>> =
            mapOf(
                TournamentAchievementSelector.Regular to listOf(
                    "tournament_leaderboard_1",
                    "tournament_leaderboard_2",
                    "tournament_leaderboard_3",
                    "tournament_leaderboard_top10percent",
                    "tournament_leaderboard_topPoints",
                ),
            )
    }
}
