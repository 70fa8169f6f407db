package com.obledex.app.core.business.gamepackage.domain.repository

import com.obledex.app.core.business.gamepackage.GamePackage

/**
 * Return the remote url for a [gameId] of asset [child]
 */
fun GamePackageRepository.url(
    gameId: String,
    child: String,
    version: String,
    size: Int? = null
) = "${baseUrl}assets/$gameId/$version/${size ?: "master"}/$child"

/**
 * A helper to get game packages by id
 */
suspend fun GamePackageRepository.gamePackages(gameIds: Collection<String>): List<GamePackage> {
    // Each selector leaves gameVersion null. An empty gameIds gives an empty selector list.
    val selectors = gameIds.map { GamePackageSelector(it) }
    return gamePackages(selectors)
}
