/*
 * Gives a category's genre, falling back to ArcadeAndAction when the category has no mapping.
 */
@file:JvmName("GameGenreKt")

package com.obledex.app.feature.gamestart.domain.models

import com.obledex.app.core.business.gamepackage.GameCategory

val GameCategory.genre: GameGenre
    get() = GameGenre.mapping[this] ?: GameGenre.ArcadeAndAction
