/*
 * Works out the effective package size from the match's game package and the configured setting,
 * then asks the download manager to load that game id and version at that size. The loaded
 * directory is returned together with the same size and the package's language.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.gamepackage.effectiveSize
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageDownloadManager
import com.obledex.app.game.GameSettings

class DownloadGamePackageUseCase constructor(
    private val gamePackageDownloadManager: GamePackageDownloadManager,
    private val gameSettings: GameSettings
) {

    suspend operator fun invoke(matchContext: MatchContext): GamePackageFiles {
        // The size is computed once so that the loader and the returned GamePackageFiles always
        // agree on it.
        val gamePackageSize = matchContext.gamePackage.effectiveSize(gameSettings.gamePackageSize)

        val gameFile = gamePackageDownloadManager.loadPackage(
            gameId = matchContext.gameId,
            version = matchContext.gameVersion,
            size = gamePackageSize
        )

        return GamePackageFiles(
            dir = gameFile,
            size = gamePackageSize,
            language = matchContext.gamePackage.language
        )
    }
}
