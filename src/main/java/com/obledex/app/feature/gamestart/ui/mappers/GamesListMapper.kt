/*
 * Turns a flat list of start-screen games into ordered display sections for the actor, and
 * optionally an opponent and a group. The invoke operator keys games by id and marks the actor's
 * bookmarks as favorites. It then builds the suggestion, promotion and favorite sections and hands
 * the same map to createSections for category grouping. It finishes by sorting every section by a
 * fixed rank. A game can appear in several sections, because category grouping runs over all games
 * and not only those left over.
 */
package com.obledex.app.feature.gamestart.ui.mappers

import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.gamestart.domain.models.GameBadge
import com.obledex.app.feature.gamestart.domain.models.GameGenre
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import com.obledex.app.feature.gamestart.domain.models.GameStartSection
import com.obledex.app.feature.gamestart.ui.gamestart.viewmodel.GameStartViewModel

/**
 * Stateless apart from its injected managers, so one instance can map any number of lists; only
 * configManager is read in this class.
 */
class GamesListMapper(
    private val challengeManager: ChallengeManager,
    private val configManager: ConfigManager
) {

    operator fun invoke(
        gamesList: List<GameStartGame>,
        actorUser: User,
        groupKey: Group.Key? = null,
        opponent: User? = null,
        suggestions: Collection<String>? = null,
        withBookmarks: Boolean = true,
        totalPlayedCount: Int = 0 // Nombre total de matchs joués par l'acteur
    ): List<GameStartViewModel.State.SelectGame.Section> {
        // If two entries share a gameId, the later one wins. The map is mutable so favorite and
        // promotion copies can replace entries in place.
        val games = gamesList.associateBy { it.gameId }.toMutableMap()
        // With withBookmarks false both favorite sets are empty, so no favorite, opponent or
        // common section is built and no game is marked as a favorite.
        val actorFavoritesGames = if (withBookmarks) actorUser.bookmarkedGameIds else emptySet()
        val opponentFavoritesGames = if (withBookmarks && opponent != null) opponent.bookmarkedGameIds else emptySet()
        val sections = mutableListOf<GameStartViewModel.State.SelectGame.Section>()

        // Mark the actor's favorites as bookmarked
        val gamesToDisplayInPromotion = mutableListOf<GameStartGame>()
        // Bookmarked ids with no matching game are skipped. This runs before suggestions and
        // promotions so those copies carry isFavorite too.
        actorFavoritesGames.forEach { gamId ->
            games[gamId]?.let {
                // Replacing a value for an existing key is allowed while iterating the set of ids,
                // because the loop walks actorFavoritesGames and not the map.
                games[gamId] = it.copy(
                    isFavorite = true
                )
            }
        }

        // Suggestions, the first one gets the "first game" promotion
        if (!suggestions.isNullOrEmpty()) {
            sections.add(
                GameStartViewModel.State.SelectGame.Section(
                    GameStartSection.GameSuggestions,
                    suggestions
                        .mapNotNull { games[it] }
                        .mapIndexed { index, game ->
                            if (index == 0) {
                                // Only the first suggestion that resolves to a known game is
                                // promoted, because unknown ids are dropped before indexing. Its
                                // package name goes into FirstGame, except for "tictactoe", which
                                // gets null.
                                game.copy(promotion = GameStartGame.Promotion.FirstGame(game.gamePackage.name.takeIf { game.gameId != "tictactoe" }))
                            } else {
                                game
                            }
                        }
                )
            )
        }

        // Promoted games (new, preview, game of the week)
        gamesToDisplayInPromotion.addAll(
            games.values
                .filter {
                    // IsNew and Preview are matched by equality, while GameOfTheWeek is matched by
                    // type, so any GameOfTheWeek payload qualifies.
                    it.promotion == GameStartGame.Promotion.IsNew
                        || it.promotion == GameStartGame.Promotion.Preview
                        || it.promotion is GameStartGame.Promotion.GameOfTheWeek
                }
        )

        // Each section here is added only when non-empty, so the UI never receives an empty
        // section.
        if (gamesToDisplayInPromotion.isNotEmpty()) {
            sections.add(
                GameStartViewModel.State.SelectGame.Section(
                    GameStartSection.Promotion,
                    gamesToDisplayInPromotion
                )
            )
        }

        // My games (favorites not shared with the opponent)
        val actorGamesThatMustDisplayInMyGames = actorFavoritesGames
            .filter { !opponentFavoritesGames.contains(it) }
            .mapNotNull { games[it]?.copy(isFavorite = true) } // Add favorites
        // Example: the actor bookmarks {a, b} and the opponent bookmarks {b, c}. This section
        // holds a, the opponent section holds c, and the common section holds b.
        if (actorGamesThatMustDisplayInMyGames.isNotEmpty()) {
            sections.add(
                GameStartViewModel.State.SelectGame.Section(
                    GameStartSection.ActorFavoriteGames,
                    actorGamesThatMustDisplayInMyGames
                )
            )
        }

        // Opponent-only favorites are not flagged with isFavorite, because only the actor's
        // bookmarks were marked above.
        val opponentGamesThatMustDisplayInMyGames = opponentFavoritesGames
            .filter { !actorFavoritesGames.contains(it) }
            .mapNotNull { games[it] }
        if (opponentGamesThatMustDisplayInMyGames.isNotEmpty()) {
            sections.add(
                GameStartViewModel.State.SelectGame.Section(
                    GameStartSection.OpponentFavoriteGames(opponent),
                    opponentGamesThatMustDisplayInMyGames
                )
            )
        }

        // Games common to opponent & actor
        val actorPreferredGamesThatMustDisplayInMyGames = actorFavoritesGames
            .filter { opponentFavoritesGames.contains(it) }
            .mapNotNull { games[it] }
        if (actorPreferredGamesThatMustDisplayInMyGames.isNotEmpty()) {
            sections.add(
                GameStartViewModel.State.SelectGame.Section(
                    GameStartSection.CommonFavoriteGames,
                    actorPreferredGamesThatMustDisplayInMyGames
                )
            )
        }

        // Create sections
        createSections(games, sections, totalPlayedCount)

        // Sort
        return sections
            .sortedBy {
                // sortedBy is stable, so sections with the same rank, such as Promotion and
                // GameOfTheWeek, keep the order in which they were added.
                when (it.section) {
                    is GameStartSection.GameSuggestions -> 0
                    is GameStartSection.GameOfTheWeek -> 1
                    GameStartSection.Promotion -> 1
                    GameStartSection.ActorFavoriteGames -> 2
                    is GameStartSection.OpponentFavoriteGames -> 3
                    GameStartSection.CommonFavoriteGames -> 4
                    is GameStartSection.Genre -> when (it.section.genre) {
                        GameGenre.ArcadeAndAction -> 6
                        GameGenre.DiceAndCards -> 7
                        GameGenre.PuzzleAndBoard -> 8
                        GameGenre.WordAndTrivia -> 9
                        GameGenre.Classics -> 10
                    }
                    GameStartSection.Variety -> 11
                    GameStartSection.Locked -> 12
                    is GameStartSection.RoomOnly -> {
                        // Room-only games rank just after the favorite sections when a group is
                        // given, and near the end otherwise.
                        if (groupKey == null) 19
                        else 5
                    }
                    is GameStartSection.Exotic -> 18
                    else -> 20
                }
            }
    }

    /**
     * Regroupe les jeux par section (genre, exotique, ou Variety/Locked si < 5 matchs)
     * et ajoute ces sections à la liste, la section Room Only en dernier
     */
    private fun createSections(
        games: Map<String, GameStartGame>,
        sections: MutableList<GameStartViewModel.State.SelectGame.Section>,
        totalPlayedCount: Int
    ) {

        // Without onboarding config no game counts as exotic, so experienced players see only
        // genre sections and the room-only section.
        val exoticPackageIds = configManager.appConfiguration.onboarding?.exoticPackageIds ?: emptySet()

        // The when takes the first matching branch, so room-only status overrides everything else.
        // Example: with totalPlayedCount 3, a game with AI levels goes to Variety and one without
        // goes to Locked. With totalPlayedCount 5, a game listed in exoticPackageIds goes to
        // Exotic.
        val groups = games.values.groupBy { game ->
            when {
                // 1. Room Only toujours à part
                game.gamePackage.tags.contains(GameCategory.RoomOnly) -> GameStartSection.RoomOnly
                // 2. Jeux avec IA si < 5 matchs → Variety
                totalPlayedCount < 5 && !game.gamePackage.aiLevels.isNullOrEmpty() -> GameStartSection.Variety
                // 3. Tous les autres jeux si < 5 matchs (y compris ceux sans IA)
                totalPlayedCount < 5 -> GameStartSection.Locked
                // 4. Jeux exotiques si >= 5 matchs
                game.gameId in exoticPackageIds -> GameStartSection.Exotic
                // 5. Jeux réguliers si >= 5 matchs → sections par genre
                else -> GameStartSection.Genre(game.genre)
            }
        }

        // Room Only est ajouté séparément, après les autres sections
        val orderedGroups = groups.filterKeys { section -> section != GameStartSection.RoomOnly }

        // The lambda's games shadows the map parameter and holds only this section's games.
        orderedGroups.forEach { (section, games) ->
            val badges = mutableMapOf<String, GameBadge>()

            // Badges (sauf section exotique) : les 2 jeux les plus joués et Tic-Tac-Toe
            if (section != GameStartSection.Exotic) {
                // Games are ordered by activeMatchCount, highest first. getOrNull below copes with
                // sections that have fewer than two games.
                val bestGames = games.sortedByDescending { it.activeMatchCount }.limit(2)
                bestGames.getOrNull(0)?.let { badges[it.gameId] = GameBadge.Favorite }
                bestGames.getOrNull(1)?.let { badges[it.gameId] = GameBadge.Highlight }
                // Tic-Tac-Toe is always given FirstGame, even in sections that do not contain it.
                // If it was one of the two most played games, this replaces its Favorite or
                // Highlight badge.
                badges["tictactoe"] = GameBadge.FirstGame
            }

            // Badged games sort by badge priority, unbadged games share priority 3, and games are
            // then ordered by package name within each priority.
            sections.add(
                GameStartViewModel.State.SelectGame.Section(
                    section = section,
                    games = games.sortedWith(
                        compareBy(
                            { badges[it.gameId]?.priority ?: 3 },
                            { it.gamePackage.name }
                        )
                    ),
                    badges = badges
                )
            )
        }

        // Room-only games get no badges and are sorted by name only. The final sort in invoke
        // decides where this section ends up.
        groups[GameStartSection.RoomOnly]?.let { roomOnlyGames ->
            sections.add(
                GameStartViewModel.State.SelectGame.Section(
                    GameStartSection.RoomOnly,
                    roomOnlyGames.sortedBy { it.gamePackage.name }
                )
            )
        }
    }
}
