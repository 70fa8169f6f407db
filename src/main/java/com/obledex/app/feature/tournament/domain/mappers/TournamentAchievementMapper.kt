/*
 * Turns raw achievements into tournament achievements tied to their game packages. Both invoke and
 * groupByMonth first call parseAchievements. That call keeps only achievements whose origin yields
 * a game id and a tournament id, and fetches all the needed packages in one repository call. Each
 * parsed achievement is then mapped, and any whose game package was not returned is dropped.
 * groupByMonth also buckets results by calendar year and month and orders each bucket by time.
 */
package com.obledex.app.feature.tournament.domain.mappers

import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.utils.toMap
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.domain.models.TournamentAchievementGroupKey
import com.obledex.app.feature.tournament.domain.models.Trophy

class TournamentAchievementMapper(private val gamePackageManager: GamePackageRepository) {
    suspend operator fun invoke(achievements: List<Achievement>): List<TournamentAchievement> {
        val (parsedAchievements, gamePackages) = parseAchievements(achievements)

        return parsedAchievements.mapNotNull { mapParsedAchievement(gamePackages, it) }
    }


    suspend fun groupByMonth(
        achievements: List<Achievement>,
    ): Map<TournamentAchievementGroupKey, List<TournamentAchievement>> {
        // Returning early avoids a repository call when there is nothing to map.
        if (achievements.isEmpty()) return emptyMap()

        val (parsedAchievements, gamePackages) = parseAchievements(achievements)

        return parsedAchievements
            .groupBy { TournamentAchievementGroupKey.ByMonth(it.timestamp.year, it.timestamp.monthValue) }
            .mapValues {
                // Each achievement is wrapped alone, so every result has count 1 and none are
                // merged.
                it.value.mapNotNull { aggregateParsedAchievements(listOf(it), gamePackages) }
            }
            .mapValues { it.value.sortedBy { it.timestamp } }
    }

    private fun aggregateParsedAchievements(
        list: Collection<ParsedAchievement>, gamePackages: Map<String, GamePackage>
    ): TournamentAchievement? {
        // Picks the latest achievement, so the result carries its trophy and level. Null is
        // returned only for an empty collection.
        val achievement = list.maxByOrNull { it.achievement.timestamp.time }
            ?: return null
        return mapParsedAchievement(gamePackages, achievement, list.size)
    }

    private fun mapParsedAchievement(
        gamePackages: Map<String, GamePackage>,
        achievement: ParsedAchievement,
        count: Int = 1
    ) =
        gamePackages[achievement.gameId]?.let {
            TournamentAchievement.Regular(
                achievement.tournamentId,
                it,
                achievement.achievement.timestamp.toZonedDateTime(),
                count,
                achievement.trophy,
                achievement.achievement.level,
                enteredTopTen = achievement.trophy == Trophy.EnteredTopTen,
            )
        }

    // `origin` is split on ':' with the game id at index 1 and the tournament id at index 2
    private suspend fun parseAchievements(achievements: List<Achievement>): Pair<List<ParsedAchievement>, Map<String, GamePackage>> {
        val parsedAchievements = achievements.mapNotNull { achievement ->
            val origin = achievement.origin.split(":")
            // For origin "a:g:t", index 1 is "g" and index 2 is "t". "a:g" has no index 2 and is
            // dropped, and extra segments past index 2 are ignored.
            val tournamentId = origin.getOrNull(2)
            val gameId = origin.getOrNull(1)
            tournamentId?.let { gameId?.let { ParsedAchievement(achievement, tournamentId, gameId) } }
        }
        // All game ids go to the repository together rather than one call per achievement.
        val gamePackages = gamePackageManager.gamePackages(parsedAchievements.map { it.gameId }).toMap { it.id }
        return parsedAchievements to gamePackages
    }

    private data class ParsedAchievement(
        val achievement: Achievement,
        val tournamentId: String,
        val gameId: String
    ) {
        /**
         * Converted once here and reused for month grouping and sorting.
         */
        val timestamp = achievement.timestamp.toZonedDateTime()
        val trophy = achievement.trophy
    }
}
