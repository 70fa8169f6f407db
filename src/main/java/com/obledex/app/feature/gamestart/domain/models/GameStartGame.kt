/*
 * Wraps a game package with its match count, tags, enabled flag, optional promotion and favorite
 * state, and derives a genre and a random key for each instance.
 */
package com.obledex.app.feature.gamestart.domain.models

import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.utils.NanoIdUtils
import org.threeten.bp.ZonedDateTime

data class GameStartGame(
    val gamePackage: GamePackage,
    val activeMatchCount: Int,
    val tags: List<CharSequence> = emptyList(),
    val enabled: Boolean = true,
    val promotion: Promotion? = null,
    val isFavorite: Boolean = false
) {
    val gameId get() = gamePackage.id

    // The Classics category takes precedence over any other mapped category
    val genre = if (gamePackage.tags.contains(GameCategory.Classics)) {
        GameGenre.Classics
    } else {
        // Otherwise the first mapped tag wins, e.g. tags [Card, Word] give DiceAndCards.
        gamePackage.tags.firstNotNullOfOrNull(GameGenre.mapping::get) ?: GameGenre.ArcadeAndAction
    }

    /**
     * Outside the constructor, so equals ignores it and copy() draws a new key.
     */
    val key = NanoIdUtils.randomNanoId()

    sealed class Promotion {

        object IsNew : Promotion()

        data class GameOfTheWeek(val until: ZonedDateTime) : Promotion()

        data class FirstGame(val title: String? = null) : Promotion()

        object Preview : Promotion()
    }
}
