/*
 * Derives a genre from a category or from a package's tags, defaulting to ArcadeAndAction when no
 * mapping matches.
 */
@file:JvmName("GameGenreKt")

package com.obledex.app.core.business.gamepackage

public val GameCategory.genre: GameGenre
    get() {
        val genre = GameGenre.mapping[this]
        return genre ?:GameGenre.ArcadeAndAction
    }

public val GamePackage.genre: GameGenre
    get() {
        // A Classics tag wins wherever it sits; otherwise the first mapped tag decides, so [Word,
        // Classics] gives Classics and [Racing, Card] gives DiceAndCards.
        val classics = tags.firstOrNull { it == GameCategory.Classics }
        if (classics != null) return GameGenre.Classics
        val genre = tags.firstNotNullOfOrNull {
            GameGenre.mapping[it]
        }
        return genre ?: GameGenre.ArcadeAndAction
    }
