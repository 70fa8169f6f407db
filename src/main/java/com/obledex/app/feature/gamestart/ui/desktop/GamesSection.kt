package com.obledex.app.feature.gamestart.ui.desktop

import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.feature.gamestart.domain.models.GameBadge
import com.obledex.app.feature.gamestart.domain.models.GameGenre
import com.obledex.app.feature.gamestart.domain.models.GameStartGame

/**
 * One visual block of the game start screen.
 */
sealed class GamesSection {

    /**
     * As a data class, two sections with equal games lists and badges maps compare equal.
     */
    data class Variety(
        val games: List<GameStartGame>,
        val badges: Map<String, GameBadge>,
    ) : GamesSection()

    data class Genre(
        val games: List<GameStartGame>,
        val genre: GameGenre,
        val badges: Map<String, GameBadge>,
    ) : GamesSection()

    /**
     * Unlike Variety, Genre, Exotic and Locked, this section carries no badges map.
     */
    data class TopTen(
        val games: List<GameStartGame>,
    ) : GamesSection()

    data class Exotic(
        val games: List<GameStartGame>,
        val badges: Map<String, GameBadge>,
    ) : GamesSection()

    /**
     * Like TopTen, this section carries no badges map.
     */
    data class Promoted(
        val games: List<GameStartGame>,
    ) : GamesSection()

    /**
     * promoted may be null, so this section can exist without a promoted game. badges defaults to
     * an empty map, so callers that pass none get no badges.
     */
    data class Suggestions(
        val promoted: GameStartGame?,
        val games: List<GameStartGame>,
        val badges: Map<String, GameBadge> = emptyMap(),
    ) : GamesSection()

    data class Locked(
        val games: List<GameStartGame>,
        val badges: Map<String, GameBadge>,
    ) : GamesSection()

    /**
     * Wraps the billing funding progress shown as its own section.
     */
    data class FundingProgress(
        val fundingProgress: com.obledex.app.billing.domain.models.FundingProgress,
    ) : GamesSection()

    /**
     * The user's favorite games, the optional game of the week and the [slots] to render.
     */
    data class Favorites(
        val games: List<FavoriteGame>,
        /** Current game of the week, or null when there is none. */
        val gameOfTheWeek: GameOfTheWeek?,
        val withInvitationBonus: Boolean,
        val withEloPlusBanner: Boolean,
        val slots: List<Slot>,
    ) : GamesSection() {

        /** One entry of [slots]: a favorite game, a placeholder or the invitation bonus card. */
        sealed interface Slot

        /**
         * FavoriteGame is both the element type of Favorites.games and a Slot, so the same
         * favorite can appear in both lists. ranking and scoring are null independently of each
         * other.
         */
        data class FavoriteGame(
            val game: GameStartGame,
            /** The user's ranking for this game, or null if unranked. */
            val ranking: LeaderboardEntry?,
            /** The user's scoring for this game, or null if there is none. */
            val scoring: Scoring?,
            /** Position of this favorite among the slots. */
            val index: Int,
        ) : Slot

        /** Placeholder slot without a favorite game. */
        object EmptySlot : Slot

        /** Slot showing the invitation bonus card. */
        object InvitationBonus : Slot

        /**
         * The current game of the week with its ranking and scoring.
         */
        data class GameOfTheWeek(
            val challengeId: String,
            val game: GameStartGame,
            /** Ranking for this game, or null if unranked. */
            val ranking: LeaderboardEntry?,
            /** Scoring for this game, or null if there is none. */
            val scoring: Scoring?,
            /** True when the current actor has already voted on this challenge. */
            val actorVoted: Boolean,
        )
    }

}
