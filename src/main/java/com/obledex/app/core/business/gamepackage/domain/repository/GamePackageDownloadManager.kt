package com.obledex.app.core.business.gamepackage.domain.repository

import java.io.File

/**
 * Repository which downloads [GamePackage] assets
 */
interface GamePackageDownloadManager {
    /**
     * Load the package and return it as a file
     * @param gameId The game's identifier
     * @param version The game version
     * @param size The package size
     */
    suspend fun loadPackage(gameId: String, version: String, size: Int? = null): File
}
