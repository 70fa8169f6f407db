/*
 * Turns the user, their played-game count, a gameId-keyed game map and the optional game of the
 * week into the ordered list of start-screen sections. Games are first narrowed to those playable
 * or in preview at one captured instant, and the layout then depends on whether fewer than five
 * games were played. Bookmarked favorites are enriched with rankings and scorings that are fetched
 * concurrently. Variety, Locked, Exotic, Genre and Suggestions sections get badges from
 * createBadges. Sections appear in the order the helpers append them to one shared mutable list.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import com.obledex.app.billing.domain.usecases.GetFundingProgressUseCase
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.ranking.rankings
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isLaneUnlocked
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.gamestart.domain.models.GameBadge
import com.obledex.app.feature.gamestart.domain.models.GameGenre
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import com.obledex.app.feature.gamestart.domain.usecases.GameSuggestionsUseCase
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Copies the session API Scoring into this package's Scoring. statistic.total becomes total and
 * scores stay scores.
 */
internal fun com.obledex.app.core.session.api.Scoring.toScoring(): Scoring {
    // wins is also copied, from statistic.wins.
    return Scoring(
        total = statistic.total,
        wins = statistic.wins,
        scores = scores
    )
}

class GamesSectionMapper(
    internal val rankingManager: RankingManager,
    internal val scoringManager: ScoringManager,
    private val gameSuggestions: GameSuggestionsUseCase,
    private val configManager: ConfigManager,
    private val getHeartsCount: GetFundingProgressUseCase
) {

    private val logger: Logger = EloLogger()

    /**
     * The games map must be keyed by gameId, because exotic ids are looked up directly as keys and
     * also compared against gameId. The returned list may be empty if every filter and lookup
     * finds nothing.
     */
    suspend operator fun invoke(
        actor: User,
        totalPlayedCount: Int,
        games: Map<String, GameStartGame>,
        gameOfTheWeek: GameOfTheWeek?
    ): List<GamesSection> {
        val sections = mutableListOf<GamesSection>()
        // Captured once so the playable and preview checks for every game use the same instant.
        val now = EloClock.currentTimeMillis()
        val gamesFilterWithDateConstraints =
            games.filter { it.value.gamePackage.isPlayable(now) || it.value.gamePackage.isPreview(now) }
        // Players with few games played get the variety / locked layout instead of genres
        if (totalPlayedCount < 5) {
            // Receives the unfiltered games map, so favorites and suggestions can include games
            // outside the playable or preview window.
            favoritesOrSuggestions(actor, games, sections, gameOfTheWeek)
            // Variety holds games with non-empty aiLevels and Locked holds the rest. Together the
            // two cover each filtered game exactly once, both sorted by package name.
            val variety = gamesFilterWithDateConstraints.values.filter { !it.gamePackage.aiLevels.isNullOrEmpty() }.sortedBy { it.gamePackage.name }
            if (variety.isNotEmpty()) sections.add(GamesSection.Variety(variety, createBadges(variety)))
            val locked = gamesFilterWithDateConstraints.values.filter { it.gamePackage.aiLevels.isNullOrEmpty() }.sortedBy { it.gamePackage.name }
            if (locked.isNotEmpty()) sections.add(GamesSection.Locked(locked, createBadges(locked)))
        } else {
            // A missing onboarding config gives an empty set. In that case no exotic section is
            // added and every filtered game goes into a genre section.
            val exoticPackageIds =
                configManager.appConfiguration.onboarding?.exoticPackageIds ?: emptySet()
            // Promoted games are not removed from later sections, so a new or preview game also
            // shows up in its genre section.
            val promieredGames = gamesFilterWithDateConstraints.values.filter { it.promotion == GameStartGame.Promotion.IsNew || it.promotion == GameStartGame.Promotion.Preview }
            if (promieredGames.isNotEmpty()) sections.add(GamesSection.Promoted(promieredGames))
            favoritesOrSuggestions(actor, games, sections, gameOfTheWeek = gameOfTheWeek)
            topTen(gamesFilterWithDateConstraints, sections)
            fundingProgress(sections)
            // Exotic ids are excluded here so those games appear only in the Exotic section.
            // groupBy keeps genres in order of first appearance in the map's iteration order.
            sections.addAll(
                gamesFilterWithDateConstraints.values.filter { it.gameId !in exoticPackageIds }
                    .groupBy { it.genre }.map { genre(it) })
            // Ids that are absent from the filtered map, including configured ids whose game is
            // not playable or in preview now, are dropped silently.
            val exotic = exoticPackageIds.mapNotNull {
                gamesFilterWithDateConstraints[it]
            }.sortedWith(
                compareBy<GameStartGame>({
                    // Subtracting from Int.MAX_VALUE sorts by activeMatchCount descending. With
                    // counts 3 and 7, the keys are MAX-3 and MAX-7, so the game with 7 comes
                    // first; ties fall back to package name.
                    Int.MAX_VALUE - it.activeMatchCount
                }, { it.gamePackage.name })
            )

            if (exotic.isNotEmpty()) sections.add(
                GamesSection.Exotic(
                    exotic,
                    createBadges(exotic)
                )
            )
        }
        return sections
    }

    /**
     * Badges come from the unsorted group, which is fine because createBadges does its own sort by
     * match count.
     */
    private fun genre(e: Map.Entry<GameGenre, List<GameStartGame>>) =
        GamesSection.Genre(
            e.value.sortedWith(
                compareBy<GameStartGame>({ Int.MAX_VALUE - it.activeMatchCount }, { it.gamePackage.name })
            ),
            e.key, createBadges(e.value)
        )

    /**
     * Whenever the user has any bookmark, suggestions are skipped, even if none of the bookmarks
     * resolve to a game and favorites therefore adds nothing.
     */
    private suspend fun favoritesOrSuggestions(
        actor: User,
        games: Map<String, GameStartGame>,
        sections: MutableList<GamesSection>,
        gameOfTheWeek: GameOfTheWeek?
    ) {
        if (!actor.gameBookmarks.isNullOrEmpty()) {
            favorites(actor, games, gameOfTheWeek, sections)
        } else {
            val (suggestions, source) = gameSuggestions(actor, games)
            if (suggestions.isNotEmpty()) sections.add(
                GamesSection.Suggestions(
                    source,
                    suggestions,
                    createBadges(suggestions)
                )
            )
        }
    }

    private suspend fun favorites(
        actor: User,
        games: Map<String, GameStartGame>,
        gameOfTheWeek: GameOfTheWeek?,
        sections: MutableList<GamesSection>
    ) {
        // Bookmarks are resolved by packageId against the map. Unknown ids are dropped, and the
        // remaining entries keep bookmark order.
        val favoriteGames = actor.gameBookmarks?.mapNotNull { games[it.packageId] }
        logger.info("favorites=${favoriteGames?.joinToString { it.gameId }}")

        if(favoriteGames.isNullOrEmpty())
            return

        // coroutineScope returns only after both asyncs complete. If either one throws, the other
        // is cancelled and the exception propagates out of invoke.
        val (rankings, scoringsLookup) = coroutineScope {
            val rankings = async {
                // The extra pair asks for a ranking under "gotw". It becomes null when there is no
                // game of the week or its game is missing from the map; the return@let leaves only
                // the let, not favorites.
                rankingManager.rankings(
                    actor.userId,
                    favoriteGames.map { it.gamePackage },
                    gameOfTheWeek?.let { "gotw" to (games[it.gameId]?.gamePackage ?: return@let null) })
            }
            // One absolute-game query is built per favorite, plus one challenge-context query when
            // a game of the week exists.
            val scoringQueries = mutableListOf<ScoringQuery>()
            favoriteGames.forEach {
                scoringQueries.add(ScoringQuery.absoluteGame(it.gameId, userId = actor.userId))
            }
            gameOfTheWeek?.let { gameOfTheWeek ->
                scoringQueries.add(
                    ScoringQuery(
                        context = ScoringQuery.challengeContext(
                            gameOfTheWeek.challengeId,
                            gameOfTheWeek.gameId
                        ),
                        userId = actor.userId
                    )
                )
            }
            val scorings = async {
                scoringManager.scorings(queries = scoringQueries)
            }
            // Scorings are indexed by context so the lookups below can rebuild the same context
            // from the same builders used for the queries.
            rankings.await() to scorings.await().associateBy { it.context }
        }

        // Counts every bookmark, including those that did not resolve to a game. So the bonus,
        // banner and empty-slot rules below can differ from the number of favorite entries shown.
        val bookmarkCount = actor.gameBookmarks?.size ?: 0
        val favoriteEntries = favoriteGames.mapIndexed { index, game ->
            GamesSection.Favorites.FavoriteGame(
                game = game,
                ranking = rankings.get(game.gameId),
                scoring = scoringsLookup.get(ScoringQuery.absoluteGameContext(game.gameId))?.toScoring(),
                index = index
            )
        }
        // Game of the week data is attached only if its game is in the map; its ranking is read
        // under the "gotw:<gameId>" key. The invitation bonus flag and the Elo Plus banner both
        // require at least 3 bookmarks. Slots begin with the favorite entries, then add an
        // optional bonus slot and then empty slots.
        sections.add(
            GamesSection.Favorites(
                games = favoriteEntries,
                gameOfTheWeek = gameOfTheWeek?.let { gameOfTheWeek ->
                    games.get(gameOfTheWeek.gameId)?.let { game ->
                        GamesSection.Favorites.GameOfTheWeek(
                            challengeId = gameOfTheWeek.challengeId,
                            game = game,
                            ranking = rankings.get("gotw:${game.gameId}"),
                            scoring = scoringsLookup.get(
                                ScoringQuery.challengeContext(
                                    gameOfTheWeek.challengeId,
                                    game.gameId
                                )
                            )?.toScoring(),
                            actorVoted = gameOfTheWeek.voting?.second?.vote != null
                        )
                    }
                },
                withInvitationBonus = if (bookmarkCount < 3) false else !actor.isLaneUnlocked(
                    UnlockedLane.InvitationBonus),
                withEloPlusBanner = !actor.premium && bookmarkCount >= 3,
                slots = favoriteEntries.toMutableList<GamesSection.Favorites.Slot>().apply {
                    // This mirrors withInvitationBonus, so the bonus slot appears exactly when
                    // that flag is true.
                    if (bookmarkCount >= 3 && !actor.isLaneUnlocked(UnlockedLane.InvitationBonus))
                        add(GamesSection.Favorites.InvitationBonus)
                    // Example: with maxBookmarkCount 6 and 4 bookmarks, this adds 2 empty slots.
                    // If the bookmarks number more than the maximum, repeat gets a negative count
                    // and adds nothing.
                    repeat(actor.maxBookmarkCount - bookmarkCount) {
                        add(GamesSection.Favorites.EmptySlot)
                    }
                }
            )
        )
    }

    private fun topTen(
        games: Map<String, GameStartGame>,
        sections: MutableList<GamesSection>
    ) {
        // sortedByDescending is stable, so games with equal match counts keep the map's iteration
        // order. Fewer than ten games gives a shorter list.
        val mostPlayed = games.values.sortedByDescending { it.activeMatchCount }.take(10)
        if (mostPlayed.isEmpty()) return
        sections.add(GamesSection.TopTen(mostPlayed))
    }

    /**
     * The game with the most active matches gets Favorite and the runner-up gets Highlight.
     * "tictactoe" always receives FirstGame last, so it overrides either badge and is present even
     * when that game is not in the collection.
     */
    private fun createBadges(games: Collection<GameStartGame>): Map<String, GameBadge> =
        games.sortedByDescending { it.activeMatchCount }
            .limit(2)
            .let {
                val b = mutableMapOf<String, GameBadge>()
                it.getOrNull(0)?.let { g -> b.put(g.gameId, GameBadge.Favorite) }
                it.getOrNull(1)?.let { g -> b.put(g.gameId, GameBadge.Highlight) }
                b.put("tictactoe", GameBadge.FirstGame)
                b
            }

    /**
     * The section is added only when the use case returns a non-null progress.
     */
    private suspend fun fundingProgress(sections: MutableList<GamesSection>) {
        getHeartsCount.invoke()?.let {
            sections.add(GamesSection.FundingProgress(it))
        }
    }
}
