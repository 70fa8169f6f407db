/*
 * Declares the asynchronous contract for reading game metadata and packages by game id, refreshing
 * the catalogue and downloading a package to a local file.
 */
package com.obledex.app.core.business.gamepackage.api

import com.obledex.app.core.business.gamepackage.GamePackage
import java.io.File
import java.util.Locale

interface GamePackageManager {

    suspend fun packageJson(gameId: String, version: String? = null): PackageJson?
    suspend fun plainGameJson(gameId: String, version: String? = null): String?
    suspend fun gameJson(gameId: String, version: String? = null): GameJson?
    suspend fun gamePackage(gameId: String, version: String? = null, locale: Locale = Locale.getDefault()): GamePackage?
    suspend fun gamePackages(selectors: Collection<GamePackageSelector>, locale: Locale = Locale.getDefault()): List<GamePackage>

    suspend fun catalogue(locale: Locale): List<GamePackage>
    suspend fun forceUpdate()

    suspend fun loadPackage(gameId: String, version: String? = null, size: Int? = null): File

    /**
     * The url extension appends "assets/" straight after this value, so any separating slash must
     * be part of it.
     */
    val baseUrl: String

}
