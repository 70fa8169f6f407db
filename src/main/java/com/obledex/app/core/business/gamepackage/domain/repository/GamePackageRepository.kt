package com.obledex.app.core.business.gamepackage.domain.repository

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.data.entities.GamePackageAchievements
import com.obledex.app.core.business.gamepackage.domain.models.PackageJson
import java.util.Locale

/**
 * The game packages of the catalogue, with their achievements and package.json, kept locally and
 * refreshed from the package service. A null version means the catalogue's latest one.
 */
interface GamePackageRepository {
    val baseUrl: String

    suspend fun forceUpdate()

    suspend fun catalogue(locale: Locale = Locale.getDefault()): Collection<GamePackage>

    suspend fun achievements(gameId: String, version: String? = null, locale: Locale = Locale.getDefault()): GamePackageAchievements?

    suspend fun packageJson(gameId: String, version: String? = null): PackageJson?

    suspend fun gamePackage(gameId: String, version: String? = null, locale: Locale = Locale.getDefault()): GamePackage?

    suspend fun gamePackages(selectors: Collection<GamePackageSelector>, locale: Locale = Locale.getDefault()): List<GamePackage>
}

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
